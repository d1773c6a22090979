/*
 * Wraps one MimeMessage and turns its header fields into display text, with an empty string where
 * a header is missing; isContainAttach takes any part, such as the message itself, and walks its
 * MIME tree.
 */
package solvimex.main;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Header values of one received message, as text for the mail list.
 */
public class ReceiveMail {
	private MimeMessage mimeMessage;

	public ReceiveMail(MimeMessage mimeMessage) {
		this.mimeMessage = mimeMessage;
	}

	// 主题（已解码），无主题时为""
	public String getSubject() throws MessagingException {
		String subject = mimeMessage.getSubject();
		return subject == null ? "" : subject;
	}

	// 发送时间 yyyy-MM-dd HH:mm，无时为""
	public String getSentDate() throws MessagingException {
		Date date = mimeMessage.getSentDate();
		// A fixed pattern, so the text does not depend on the device's locale.
		return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.CHINA).format(date);
	}

	// 发件人 "名称<地址>"，无名称时只有地址
	public String getFrom() throws MessagingException {
		Address[] froms = mimeMessage.getFrom();
		if (froms == null || froms.length == 0) {
			return "";
		}
		// Other address kinds fall back to their own text form.
		if (!(froms[0] instanceof InternetAddress)) {
			return froms[0].toString();
		}
		InternetAddress from = (InternetAddress) froms[0];
		String personal = from.getPersonal();
		// Example: name N with address A gives N<A>, with no space.
		return personal == null ? from.getAddress() : personal + "<"
				+ from.getAddress() + ">";
	}

	// 是否含附件：任一层的正文部分为附件或带文件名
	public boolean isContainAttach(Part part) throws MessagingException,
			IOException {
		if (part.isMimeType("multipart/*")) {
			Multipart mp = (Multipart) part.getContent();
			for (int i = 0; i < mp.getCount(); i++) {
				BodyPart body = mp.getBodyPart(i);
				// The recursion finds attachments inside nested multiparts; the loop returns on
				// the first hit.
				if (Part.ATTACHMENT.equalsIgnoreCase(body.getDisposition())
						|| body.getFileName() != null || isContainAttach(body)) {
					return true;
				}
			}
		} else if (part.isMimeType("message/rfc822")) {
			// An embedded message counts as an attachment by itself.
			return true;
		}
		return false;
	}

	// 未读（无 SEEN 标记）
	public boolean isNew() throws MessagingException {
		return !mimeMessage.isSet(Flags.Flag.SEEN);
	}
}
