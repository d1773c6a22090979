package com.googlecode.ixmedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PagesViewTest {

	/** A 200x100 pt file whose second page is red, scrolled to page 2 in a 400x200 view (zoom 2). */
	@Test
	public void drawsTheRenderedTilesOfTheScrolledToPage() throws Exception {
		File f = File.createTempFile("pages", ".pdf");
		try (PDDocument d = new PDDocument()) {
			d.addPage(new PDPage(new PDRectangle(200, 100)));
			PDPage red = new PDPage(new PDRectangle(200, 100));
			d.addPage(red);
			try (PDPageContentStream cs = new PDPageContentStream(d, red)) {
				cs.setNonStrokingColor(1f, 0f, 0f);
				cs.addRect(0, 0, 200, 100);
				cs.fill();
			}
			d.save(f);
		}
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		final Map<Tile, Bitmap> got = new HashMap<Tile, Bitmap>();
		PagesView v = new PagesView(a) {
			@Override
			public void onImagesRendered(Map<Tile, Bitmap> images) {
				got.putAll(images);
				super.onImagesRendered(images);
			}
		};
		v.setPagesProvider(new PDFPagesProvider(a), f.getPath());
		assertEquals(2, v.getPageCount());
		v.layout(0, 0, 400, 200);
		v.scrollToPage(1, true);
		v.draw(new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)));
		long end = System.currentTimeMillis() + 15000;
		while (got.size() < 2 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(2, got.size());
		for (Map.Entry<Tile, Bitmap> e : got.entrySet()) {
			assertEquals(1, e.getKey().getPage());
			assertEquals(0xffff0000, e.getValue().getPixel(10, 10));
		}
		assertTrue(got.containsKey(new Tile(1, 2000, 256, 0, 0, 256, 256, f.getPath())));

		// a download that is not a PDF counts as no pages, so the viewer loads pages one by one
		Files.write(f.toPath(), "<html>".getBytes());
		v.setPagesProvider(new PDFPagesProvider(a), f.getPath());
		assertEquals(0, v.getPageCount());
	}
}
