/*
 * Reorders lists of string-keyed maps in place by the number stored under "AssessNum" or
 * "ReportNum", high-to-low or low-to-high. Every method runs the same exchange sort: for each
 * position it scans all later entries and swaps in any that should come first. The list passed in
 * is changed and the same list is returned.
 */
package com.torvenex.house2014.utils;

import java.util.List;
import java.util.Map;

public class SortUtil {
	/**
	 * For example, descending values 2,5,3 at indices 0..2 become 5,2,3 and then 5,3,2.
	 */
	public static List<Map<String, Object>> sortHighTolowByAssessNum(
			List<Map<String, Object>> list) {

		// An empty list comes back unchanged. Otherwise every map needs a value under "AssessNum"
		// whose toString parses as a double, or the call throws.
		if (list.isEmpty()) {
		} else {
			for (int i = 0; i < list.size(); i++) {
				double score_i = Double.parseDouble(list.get(i).get("AssessNum")
						.toString());
				for (int j = i + 1; j < list.size(); j++) {
					double score_j = Double.parseDouble(list.get(j).get(
							"AssessNum").toString());
					// Swaps can carry a map far down the list, so maps with equal values may not
					// keep their original order.
					if (score_i < score_j) {
						Map<String, Object> map_temp = list.get(j);
						list.set(j, list.get(i));
						list.set(i, map_temp);
						// score_i must follow the map now at position i. Without this, later
						// comparisons would use the value that was just swapped away.
						score_i = score_j;
					}
				}
			}
		}

		return list;
	}

	public static List<Map<String, Object>> sortLowToHighByAssessNum(
			List<Map<String, Object>> list) {

		if (list.isEmpty()) {
		} else {
			for (int i = 0; i < list.size(); i++) {
				double score_i = Double.parseDouble(list.get(i).get("AssessNum")
						.toString());
				for (int j = i + 1; j < list.size(); j++) {
					double score_j = Double.parseDouble(list.get(j).get(
							"AssessNum").toString());
					// For example, 4,1,3: at i=0 the 1 swaps in, giving 1,4,3. At i=1 the 3 swaps
					// with the 4, giving 1,3,4.
					if (score_i > score_j) {
						Map<String, Object> map_temp = list.get(j);
						list.set(j, list.get(i));
						list.set(i, map_temp);
						score_i = score_j;
					}
				}
			}
		}

		return list;
	}

	/**
	 * This is the same exchange sort as the AssessNum methods, keyed on "ReportNum".
	 */
	public static List<Map<String, Object>> sortHighTolowByReportNum(
			List<Map<String, Object>> list) {

		if (list.isEmpty()) {
		} else {
			for (int i = 0; i < list.size(); i++) {
				double score_i = Double.parseDouble(list.get(i).get("ReportNum")
						.toString());
				for (int j = i + 1; j < list.size(); j++) {
					double score_j = Double.parseDouble(list.get(j).get(
							"ReportNum").toString());
					if (score_i < score_j) {
						Map<String, Object> map_temp = list.get(j);
						list.set(j, list.get(i));
						list.set(i, map_temp);
						score_i = score_j;
					}
				}
			}
		}

		return list;
	}

	/**
	 * This is the same ascending exchange sort, keyed on "ReportNum".
	 */
	public static List<Map<String, Object>> sortLowToHighByReportNum(
			List<Map<String, Object>> list) {

		if (list.isEmpty()) {
		} else {
			for (int i = 0; i < list.size(); i++) {
				double score_i = Double.parseDouble(list.get(i).get("ReportNum")
						.toString());
				for (int j = i + 1; j < list.size(); j++) {
					double score_j = Double.parseDouble(list.get(j).get(
							"ReportNum").toString());
					if (score_i > score_j) {
						Map<String, Object> map_temp = list.get(j);
						list.set(j, list.get(i));
						list.set(i, map_temp);
						score_i = score_j;
					}
				}
			}
		}

		return list;
	}

}
