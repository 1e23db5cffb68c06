/*
 * Swapping rhs and lhs gives descending order. A name without '_' is compared whole, because
 * indexOf returns -1 and substring then starts at 0.
 */
package object.p2pipcam.utils;

import java.util.Comparator;

/**
 * Orders recording names DID_YYYYMMDD_hhmmss.avi newest first by the time after the first '_',
 * then by the whole name.
 */
public class ComparatorListAllVideoName implements Comparator<String> {

	@Override
	public int compare(String lhs, String rhs) {
		int c = rhs.substring(rhs.indexOf("_") + 1).compareTo(
				lhs.substring(lhs.indexOf("_") + 1));
		return c != 0 ? c : rhs.compareTo(lhs);
	}
}
