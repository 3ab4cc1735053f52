/*
 * Writes pack text files for a tag and reads them back through Materials.getInstance. The tests
 * cover category ids, context tabs, base colours, the more-options list, and the defaults left
 * when a file is missing or a colour does not parse.
 */
package com.selretro.lippincott;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;

/** Materials: how the pack's text files are read, and what a missing one leaves. */
public class PackFilesTest extends AppHarness {

	/**
	 * Writes UTF-8 text into the materials.<tag> folder under the app's data path, creating parent
	 * folders first.
	 */
	private static void write(String tag, String name, String text) throws Exception {
		File file = new File(AndroidUtils.getTempFilename("/materials." + tag + "/" + name));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes("UTF-8"));
		}
	}

	@Test
	public void filesAreParsedLineByLine() throws Exception {
		write("parsed", "categories.txt", "Anatomy,7\nPhysiology,x\nPathology\n");
		write("parsed", "contexttabs.txt", "7:1,Atlas,,atlas.html;short,item;2,Plates,,plates.html\n8:no items\n");
		write("parsed", "basecolor.txt", "0.5,0.5,1\n0,1,0,0.5\n");
		write("parsed", "moreoptions.txt", "About,About.html\nMETHODCALL,rate\nGlossary,glossary.html\n");
		Materials materials = Materials.getInstance("parsed");

		assertEquals(3, materials.getCategories().size());
		assertEquals(7, materials.getCategories().get(0).getId());
		// The id x is not a number, so Physiology takes its 1-based line number, 2. Pathology has
		// no id at all, so it gets 3.
		assertEquals("a missing id falls back to the line number", 2, materials.getCategories().get(1).getId());
		assertEquals(3, materials.getCategories().get(2).getId());
		assertEquals("Pathology", materials.getCategories().get(2).getName());

		// The line for key 7 holds three items separated by semicolons. "short,item" lacks the
		// fields of a full item, so the later full item, Plates, replaces Atlas; "8:no items" has
		// no full item and gives null.
		assertEquals("the last full item of a line wins", "Plates", materials.getContextTabs("7").getTitle());
		assertEquals("plates.html", materials.getContextTabs("7").getFileName());
		assertNull(materials.getContextTabs("8"));

		// Each colour part is a fraction of 255, truncated: 0.5 × 255 = 127.5 becomes 127. The
		// first line has no fourth value, so its alpha is 255; the second line's alpha of 0.5
		// gives 127.
		assertEquals(Color.argb(255, 127, 127, 255), materials.getColor1());
		assertEquals(Color.argb(127, 0, 255, 0), materials.getColor2());
		// The METHODCALL line is not included in the options list.
		assertEquals(Arrays.asList("About,About.html", "Glossary,glossary.html"), materials.getMoreOptions());
	}

	@Test
	public void missingFilesLeaveTheDefaults() throws Exception {
		// The tag has no folder at all, so every value comes from the defaults.
		Materials materials = Materials.getInstance("empty");
		assertEquals(0, materials.getCategories().size());
		assertEquals(Color.BLACK, materials.getColor1());
		assertEquals(Color.BLUE, materials.getColor2());
		assertEquals(Arrays.asList("About,About.html"), materials.getMoreOptions());
		assertNull(materials.getTitleBitmap());
		assertNull(materials.getContextTabs("1"));

		// "red" does not parse on the first line, so colour 1 stays at its default instead of the
		// read failing.
		write("unreadable", "basecolor.txt", "red,0,0\n0,1,0\n");
		assertEquals("a colour that is not a number keeps the defaults", Color.BLACK, Materials.getInstance("unreadable").getColor1());
	}
}
