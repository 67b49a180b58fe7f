package com.ibm.jvm.util;

import java.util.BitSet;
import java.util.Vector;

/**
 * An array of int sets, one per slot. A set is kept as a sorted int array while it has no more
 * than maxmedium members and as a BitSet after that. Slots are added on demand; the calls that
 * take no slot work on slot 0.
 */
public class BitSetArray {
	String name;
	Vector slots = new Vector();
	/**
	 * The default threshold. A sorted array grows 4, 8, 16, 32, 64, 128, and the 65th member turns
	 * the set into a BitSet.
	 */
	int maxmedium = 64;

	public BitSetArray(String name) {
		this.name = name;
	}

	public BitSetArray(int size, String name) {
		this(name);
		// setSize fills with nulls; slot() creates each Slot on first use.
		slots.setSize(size);
	}

	public BitSetArray(int size, String name, boolean medium, int maxmedium) {
		this(size, name);
		// maxmedium replaces the default 64 only when medium is true.
		if (medium) {
			this.maxmedium = maxmedium;
		}
	}

	/** one set: sorted members in a[0..n) or, when large, bits */
	static class Slot {
		/**
		 * a starts with room for 4 and doubles; it is null once the set is a BitSet.
		 */
		int[] a = new int[4];
		int n;
		BitSet bits;

		boolean contains(int v) {
			// In BitSet form, members must be non-negative: BitSet.get and set throw for a
			// negative index. The array form accepts negatives.
			return bits != null ? bits.get(v) : find(v) >= 0;
		}

		int find(int v) {
			int lo = 0;
			int hi = n - 1;
			while (lo <= hi) {
				// >>> keeps the midpoint correct when lo + hi passes Integer.MAX_VALUE.
				int mid = (lo + hi) >>> 1;
				if (a[mid] < v) {
					lo = mid + 1;
				} else if (a[mid] > v) {
					hi = mid - 1;
				} else {
					return mid;
				}
			}
			// Not found gives -(insertion point + 1), always negative. Looking for 5 in [2, 7]
			// returns -2.
			return -(lo + 1);
		}

		void add(int v, int maxmedium) {
			if (bits != null) {
				bits.set(v);
				return;
			}
			int pos = find(v);
			if (pos >= 0) {
				// A value already present is ignored, so sets hold no duplicates.
				return;
			}
			pos = -(pos + 1);
			if (n == a.length) {
				int[] b = new int[n * 2];
				System.arraycopy(a, 0, b, 0, n);
				a = b;
			}
			// Shifts the tail right by one to open the gap at pos and keep the array sorted.
			System.arraycopy(a, pos, a, pos + 1, n - pos);
			a[pos] = v;
			n++;
			// The switch happens after the insert. Only clearAll or and() can bring a slot back to
			// array form.
			if (n > maxmedium) {
				toBits();
			}
		}

		void toBits() {
			if (bits != null) {
				return;
			}
			bits = new BitSet();
			for (int i = 0; i < n; i++) {
				bits.set(a[i]);
			}
			// a is dropped, so any code reading a must check bits first.
			a = null;
			n = 0;
		}

		int count() {
			return bits != null ? bits.cardinality() : n;
		}

		int[] toArray() {
			if (bits == null) {
				int[] r = new int[n];
				System.arraycopy(a, 0, r, 0, n);
				return r;
			}
			int[] r = new int[bits.cardinality()];
			int j = 0;
			for (int i = bits.nextSetBit(0); i >= 0; i = bits.nextSetBit(i + 1)) {
				r[j++] = i;
			}
			return r;
		}

		int memory() {
			// An estimate: BitSet.size() is bits allocated, over 8 for bytes. The array counts 4
			// bytes per int of capacity, not per member.
			return bits != null ? bits.size() / 8 : a.length * 4;
		}
	}

	Slot slot(int index) {
		if (index >= slots.size()) {
			// Reads through slot(), as elementAt does, grow the vector and create an empty Slot.
			slots.setSize(index + 1);
		}
		Slot s = (Slot) slots.elementAt(index);
		if (s == null) {
			s = new Slot();
			slots.setElementAt(s, index);
		}
		return s;
	}

	/** the slot if it has any members, else null */
	Slot existing(int index) {
		if (index >= slots.size()) {
			return null;
		}
		Slot s = (Slot) slots.elementAt(index);
		// An empty slot counts as missing, so isEmpty, equals and elements treat it like one never
		// made.
		return (s == null || s.count() == 0) ? null : s;
	}

	public void addSlot() {
		// Appends a null slot; existing indexes do not move.
		slots.addElement(null);
	}

	/** construction is finished */
	public void close() {
		// Only the vector's spare capacity is trimmed; slots can still be added afterwards.
		slots.trimToSize();
	}

	public void set(int value) {
		set(0, value);
	}

	public void set(int index, int value) {
		slot(index).add(value, maxmedium);
	}

	/** add every value from lower to upper inclusive */
	public void set(int index, int lower, int upper) {
		Slot s = slot(index);
		// A range that would pass maxmedium switches to bits first, so it is set in one call.
		// Members already present are counted too. With n = 10 and the range 0..59 under 64: 10 +
		// 60 > 64, so bits, even if the range overlaps.
		if (s.n + upper - lower + 1 > maxmedium) {
			s.toBits();
		}
		if (s.bits != null) {
			// BitSet.set's end is exclusive, hence upper + 1.
			s.bits.set(lower, upper + 1);
		} else {
			for (int v = lower; v <= upper; v++) {
				s.add(v, maxmedium);
			}
		}
	}

	/** add every value from 0 to n - 1 */
	public void setAll(int index, int n) {
		// n of zero or less adds nothing and creates no slot.
		if (n > 0) {
			set(index, 0, n - 1);
		}
	}

	public void clearAll(int index) {
		if (index < slots.size()) {
			// The slot is dropped, freeing its storage. An index past the end is ignored.
			slots.setElementAt(null, index);
		}
	}

	public boolean isEmpty(int index) {
		return existing(index) == null;
	}

	public int numberOfElements(int index) {
		Slot s = existing(index);
		return s == null ? 0 : s.count();
	}

	/** the number of members, but counting no further than 4 */
	public int cappedNumberOfElements(int index) {
		Slot s = existing(index);
		if (s == null) {
			return 0;
		}
		if (s.bits == null) {
			// The BitSet walk stops after 4 members instead of counting them all.
			return Math.min(s.n, 4);
		}
		int c = 0;
		for (int i = s.bits.nextSetBit(0); i >= 0 && c < 4; i = s.bits.nextSetBit(i + 1)) {
			c++;
		}
		return c;
	}

	/** the n-th smallest member */
	public int elementAt(int index, int n) {
		// A missing slot is created empty and then throws for any n.
		Slot s = slot(index);
		if (s.bits == null) {
			if (n >= s.n) {
				throw new ArrayIndexOutOfBoundsException(n);
			}
			return s.a[n];
		}
		// Walks n + 1 set bits, so the cost grows with n.
		int i = s.bits.nextSetBit(0);
		for (int j = 0; j < n && i >= 0; j++) {
			i = s.bits.nextSetBit(i + 1);
		}
		if (i < 0) {
			throw new ArrayIndexOutOfBoundsException(n);
		}
		return i;
	}

	/** copy the members of from into to */
	public void copy(int from, int to) {
		// to is cleared first so it ends with from's members only, not the union.
		clearAll(to);
		or(to, from);
	}

	/** add the members of from to to */
	public void or(int to, int from) {
		Slot f = existing(from);
		// Nothing to add from an empty slot or from the slot itself.
		if (f == null || from == to) {
			return;
		}
		Slot t = slot(to);
		if (f.bits != null) {
			// A BitSet source turns the target into a BitSet so the or below takes the whole set
			// at once.
			t.toBits();
		}
		if (t.bits != null) {
			if (f.bits != null) {
				t.bits.or(f.bits);
			} else {
				for (int i = 0; i < f.n; i++) {
					t.bits.set(f.a[i]);
				}
			}
		} else {
			for (int i = 0; i < f.n; i++) {
				// add keeps the order and may switch the target to bits partway through.
				t.add(f.a[i], maxmedium);
			}
		}
	}

	/** keep in to only the members that from also has */
	public void and(int to, int from) {
		Slot t = existing(to);
		// An empty target stays empty, and and() with itself changes nothing.
		if (t == null || from == to) {
			return;
		}
		Slot f = existing(from);
		if (f == null) {
			// An empty source leaves an empty intersection.
			clearAll(to);
			return;
		}
		int[] members = t.toArray();
		// The result is built as a fresh array, so a BitSet slot whose intersection has at most
		// maxmedium members goes back to array form.
		Slot r = new Slot();
		for (int i = 0; i < members.length; i++) {
			if (f.contains(members[i])) {
				r.add(members[i], maxmedium);
			}
		}
		slots.setElementAt(r, to);
	}

	/** whether two slots have the same members */
	public boolean equals(int index1, int index2) {
		Slot s1 = existing(index1);
		Slot s2 = existing(index2);
		if (s1 == null || s2 == null) {
			// Two empty slots are equal; an empty and a non-empty one are not.
			return s1 == s2;
		}
		// Compares members, not form: an array and a BitSet with the same members are equal.
		return java.util.Arrays.equals(s1.toArray(), s2.toArray());
	}

	public boolean equals(Object o) {
		if (!(o instanceof BitSetArray)) {
			return false;
		}
		BitSetArray other = (BitSetArray) o;
		// Runs to the longer vector; slots past the shorter one compare as empty.
		int n = Math.max(slots.size(), other.slots.size());
		for (int i = 0; i < n; i++) {
			Slot s1 = existing(i);
			Slot s2 = other.existing(i);
			if (s1 == null || s2 == null) {
				if (s1 != s2) {
					return false;
				}
			} else if (!java.util.Arrays.equals(s1.toArray(), s2.toArray())) {
				return false;
			}
		}
		return true;
	}

	public int hashCode() {
		return slots.size();
	}

	/** bytes used by the sets */
	public int totalMemory() {
		// 4 bytes per slot reference plus each set's own estimate.
		int total = slots.size() * 4;
		for (int i = 0; i < slots.size(); i++) {
			Slot s = (Slot) slots.elementAt(i);
			if (s != null) {
				total += s.memory();
			}
		}
		return total;
	}

	public IntEnumeration elements() {
		return elements(0);
	}

	/** the members of a slot in ascending order */
	public IntEnumeration elements(int index) {
		return new Elements(index);
	}

	/** as elements(index), reusing an enumeration got earlier from this array */
	public IntEnumeration elements(int index, IntEnumeration reuse) {
		// Only this array's own Elements is reused, restarted at index; anything else gets a new
		// enumeration.
		if (reuse instanceof Elements && ((Elements) reuse).owner() == this) {
			((Elements) reuse).start(index);
			return reuse;
		}
		return elements(index);
	}

	/** the members of a slot as runs: each pair holds the first and last value of a run */
	public IntPairEnumeration intPairs(int index) {
		// The slot is read once here. A later and() or clearAll replaces the slot, and these runs
		// keep walking the old set.
		final IntEnumeration e = elements(index);
		return new IntPairEnumeration() {
			boolean pending;
			int next;

			public boolean hasMoreElements() {
				return pending || e.hasMoreElements();
			}

			public long nextIntPair() {
				// pending holds the value that ended the previous run; it has already been taken
				// from e.
				int lower = pending ? next : e.nextInt();
				int upper = lower;
				pending = false;
				while (e.hasMoreElements()) {
					int v = e.nextInt();
					// A gap ends the run. Members 1, 2, 3, 7, 8 give (1, 3) then (7, 8).
					if (v != upper + 1) {
						next = v;
						pending = true;
						break;
					}
					upper = v;
				}
				// upper is masked so a negative value does not fill the high word with ones. lower
				// is (int) (p >>> 32) and upper is (int) p.
				return ((long) lower << 32) | (upper & 0xffffffffL);
			}
		};
	}

	class Elements implements IntEnumeration {
		Slot s;
		int pos;

		Elements(int index) {
			start(index);
		}

		BitSetArray owner() {
			return BitSetArray.this;
		}

		void start(int index) {
			// existing() gives null for an empty slot, so such an enumeration ends at once.
			s = existing(index);
			reset();
		}

		public void reset() {
			if (s == null) {
				// -1 marks the end in both forms. In BitSet form pos is the next member itself; in
				// array form it is an index into a.
				pos = -1;
			} else if (s.bits != null) {
				pos = s.bits.nextSetBit(0);
			} else {
				pos = s.n > 0 ? 0 : -1;
			}
		}

		public boolean hasMoreElements() {
			return pos >= 0;
		}

		public Object nextElement() {
			return new Integer(nextInt());
		}

		public int nextInt() {
			if (pos < 0) {
				// The message is the array's name.
				throw new java.util.NoSuchElementException(name);
			}
			int v;
			if (s.bits != null) {
				v = pos;
				// nextSetBit gives -1 after the last member, which ends the enumeration.
				pos = s.bits.nextSetBit(pos + 1);
			} else {
				v = s.a[pos++];
				if (pos >= s.n) {
					pos = -1;
				}
			}
			return v;
		}
	}

	public String toString() {
		return name;
	}
}
