/*
 * Reads target/R.txt, whose lines are split into type prefix, R class, name and id. Each id is
 * compared with the same field of the nested R class, loaded by reflection. Requiring more than
 * 100 lines catches an empty or cut-off file.
 */
package com.sec.android.app.gamehub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

/**
 * aapt's ids for the packaged resources, in target/R.txt, must be R.java's.
 */
public class ResourceIdsTest {
	@Test
	public void aaptGivesEachResourceTheIdOfRJava() throws Exception {
		List<String> lines = Files.readAllLines(Paths.get("target/R.txt"));
		assertTrue(lines.size() > 100);
		for (String line : lines) {
			String[] f = line.split(" ");
			int id = Class.forName("com.sec.android.app.gamehub.R$" + f[1]).getField(f[2]).getInt(null);
			assertEquals(line, Integer.decode(f[3]).intValue(), id);
		}
	}
}
