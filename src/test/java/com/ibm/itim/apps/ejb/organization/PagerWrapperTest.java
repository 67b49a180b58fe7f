package com.ibm.itim.apps.ejb.organization;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The set paging of PagerWrapper over a list of numbers that is queried as ProcessPager's statement
 * queries its table: the order flips when paging back, rows past the anchor, one row more than a set.
 */
public class PagerWrapperTest {

	static class NumberPager extends PagerWrapper {
		final int count;
		int order = DESC;
		Integer anchor;

		NumberPager(int count) {
			super("ID", 10, 5);
			this.count = count;
		}

		protected void setSortInfo(String sortBy, int sortOrder) {
			order = sortOrder;
		}

		protected void determineStartPoint(int page) {
			anchor = currentResults == null || currentResults.isEmpty() ? null
					: (Integer) currentResults.get(bound ? 0 : currentResults.size() - 1);
		}

		protected void reverse() {
			order = order == DESC ? ASC : DESC;
		}

		protected Collection getResults() {
			boolean descending = (order == DESC && !bound) || (order == ASC && bound);
			List rows = new ArrayList();
			for (int i = 1; i <= count; i++)
				if (anchor == null || (descending ? i < anchor.intValue() : i > anchor.intValue()))
					rows.add(Integer.valueOf(i));
			if (descending)
				Collections.reverse(rows);
			return new ArrayList(rows.subList(0, Math.min(rows.size(), 51)));
		}
	}

	/** Sorted ascending, pages hold their rows in order, for a set smaller than one and larger, forward and back. */
	@Test
	public void ascendingSortPagesInOrder() {
		NumberPager pager = new NumberPager(3);
		pager.sort("ID", PagerWrapper.ASC);
		assertEquals("[1, 2, 3]", pager.getPage(1).toString());
		pager = new NumberPager(120);
		pager.sort("ID", PagerWrapper.ASC);
		assertEquals("[1, 2, 3, 4, 5, 6, 7, 8, 9, 10]", pager.getPage(1).toString());
		assertEquals("[51, 52, 53, 54, 55, 56, 57, 58, 59, 60]", pager.getPage(6).toString());
		assertEquals("[41, 42, 43, 44, 45, 46, 47, 48, 49, 50]", pager.getPage(5).toString());
	}
}
