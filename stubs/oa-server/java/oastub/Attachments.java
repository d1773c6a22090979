/*
 * Attachment actions of the stand-in OA server. getAttachment answers with the file's bytes; the
 * same request posted to /servlet/DocToPDFConverter answers with page "page" (empty = 1) of the
 * attachment as a one-page PDF, with the headers totalPageNumber and MCS_SESSIONID. Either way a
 * "Range: bytes=N-" request (a resumed download) gets 206 and the bytes from N on. Attachments are the <attach> (documents)
 * and <attachment> (bulletins) elements of data.xml, found by their Id or, from the download
 * manager, which sends no id, by the AttachName inside downUrl. Their file is files/<the file
 * attribute, else the name>; a file that is no PDF is "converted" to one page of its ASCII text.
 */
package oastub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.w3c.dom.Element;

public class Attachments {

	static void register(OaServer s) {
		s.on("getAttachment", (sv, r) -> {
			Element a = find(sv, r);
			if (a == null) {
				r.status(404);
				return;
			}
			String file = a.getAttribute("file").isEmpty() ? a.getAttribute("name") : a.getAttribute("file");
			if (!new File(OaServer.DIR, "files/" + file).isFile()) {
				r.status(404);
				return;
			}
			byte[] data = sv.file("files/" + file);
			String type = "application/octet-stream";
			if (r.path.startsWith("/servlet/DocToPDFConverter")) {
				int page = r.p("page").isEmpty() ? 1 : Integer.parseInt(r.p("page"));
				try (PDDocument src = toPdf(data)) {
					r.header("totalPageNumber", String.valueOf(src.getNumberOfPages()));
					r.header("MCS_SESSIONID", "mcs-" + a.getAttribute("Id"));
					type = "application/pdf";
					data = PAGES.computeIfAbsent(file + "#" + page, k -> onePage(src, page));
				}
			}
			String range = r.headers.get("range");
			if (range != null && range.startsWith("bytes=")) {
				int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
				r.status(206);
				r.header("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
				data = Arrays.copyOfRange(data, from, data.length);
			}
			r.bytes(type, data);
		});
	}

	/** Pages once made, so that a resumed page continues the same bytes. */
	private static final Map<String, byte[]> PAGES = new ConcurrentHashMap<String, byte[]>();

	private static byte[] onePage(PDDocument src, int page) {
		try (PDDocument one = new PDDocument()) {
			one.importPage(src.getPage(page - 1));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			one.save(out);
			return out.toByteArray();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Element find(OaServer sv, OaServer.Req r) throws Exception {
		String name = null;
		for (String kv : URLDecoder.decode(r.p("downUrl"), "UTF-8").split("&")) {
			if (kv.startsWith("AttachName=")) {
				name = kv.substring(11);
			}
		}
		List<Element> all = sv.all("attach");
		all.addAll(sv.all("attachment"));
		for (Element a : all) {
			if (a.getAttribute("Id").equals(r.p("attachmentid")) || a.getAttribute("name").equals(name)) {
				return a;
			}
		}
		return null;
	}

	private static PDDocument toPdf(byte[] data) throws Exception {
		if (new String(data, 0, Math.min(4, data.length), StandardCharsets.ISO_8859_1).equals("%PDF")) {
			return Loader.loadPDF(data);
		}
		PDDocument d = new PDDocument();
		PDPage p = new PDPage();
		d.addPage(p);
		try (PDPageContentStream cs = new PDPageContentStream(d, p)) {
			cs.beginText();
			cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 10);
			cs.newLineAtOffset(40, 750);
			String[] lines = new String(data, StandardCharsets.UTF_8).split("\n");
			for (int i = 0; i < lines.length && i < 60; i++) {
				cs.showText(lines[i].replaceAll("[^\\x20-\\x7e]", ""));
				cs.newLineAtOffset(0, -12);
			}
			cs.endText();
		}
		return d;
	}
}
