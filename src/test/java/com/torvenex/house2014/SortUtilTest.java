/*
 * Checks the four SortUtil methods, descending and ascending by AssessNum and ReportNum, on five
 * rows whose values sit under the sorted key.
 */
package com.torvenex.house2014;

import static org.junit.Assert.assertEquals;

import com.torvenex.house2014.utils.SortUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** SortUtil: every entry, the first one too, takes its place. */
public class SortUtilTest {

	@Test
	public void sortsOrderEveryEntryIncludingTheFirst() {
		// Descending must give 9, 7, 5, 3, 1.
		assertEquals(Arrays.asList(9, 7, 5, 3, 1), values(SortUtil.sortHighTolowByAssessNum(rows("AssessNum")), "AssessNum"));
		assertEquals(Arrays.asList(1, 3, 5, 7, 9), values(SortUtil.sortLowToHighByAssessNum(rows("AssessNum")), "AssessNum"));
		assertEquals(Arrays.asList(9, 7, 5, 3, 1), values(SortUtil.sortHighTolowByReportNum(rows("ReportNum")), "ReportNum"));
		assertEquals(Arrays.asList(1, 3, 5, 7, 9), values(SortUtil.sortLowToHighByReportNum(rows("ReportNum")), "ReportNum"));
	}

	private static List<Map<String, Object>> rows(String key) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// The first row's 7 is neither largest nor smallest, so a sort that left index 0 in place
		// would fail.
		for (int v : new int[] { 7, 3, 9, 1, 5 }) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put(key, v);
			list.add(row);
		}
		return list;
	}

	private static List<Integer> values(List<Map<String, Object>> list, String key) {
		List<Integer> out = new ArrayList<Integer>();
		for (Map<String, Object> row : list) {
			// Values were stored as boxed ints, so the cast back holds.
			out.add((Integer) row.get(key));
		}
		return out;
	}
}
