/*
 * The test scans every Java source under src/main/java except R.java for R.type.name uses. It
 * reads each constant's int from the matching nested R class by reflection, then checks that the
 * app's resources map that id back to the same type and name. The TreeSet removes duplicates and
 * sorts the uses, so any failure always shows up in the same order.
 */
package com.galmedex.child.childvoice;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every R constant the code uses names a packed resource of that name (public.xml keeps R.java's values). */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	@Test
	public void everyUsedConstantResolvesToItsName() throws Exception {
		// Group 1 is the type and group 2 is the name; for example, R.id.btn_play becomes
		// "id/btn_play".
		Pattern use = Pattern.compile("R\\.(\\w+)\\.(\\w+)");
		TreeSet<String> used = new TreeSet<>();
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java")
					&& !p.endsWith("R.java"))::iterator) {
				Matcher m = use.matcher(new String(Files.readAllBytes(f), "UTF-8"));
				while (m.find()) {
					used.add(m.group(1) + "/" + m.group(2));
				}
			}
		}
		Resources res = Host.app().getResources();
		for (String u : used) {
			String[] tn = u.split("/");
			// The nested class is named R$type; getInt(null) reads the static field.
			int id = Class.forName(R.class.getName() + "$" + tn[0]).getField(tn[1]).getInt(null);
			// The expected value is also the failure message, so a failing assertion names the
			// constant.
			assertEquals(u, res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id));
		}
	}
}
