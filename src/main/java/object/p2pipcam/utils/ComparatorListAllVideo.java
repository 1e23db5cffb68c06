/*
 * Compares MovieInfo objects by passing their display names to one ComparatorListAllVideoName, so
 * recordings sort newest first. A null display name throws.
 */
package object.p2pipcam.utils;

import java.util.Comparator;

import object.kaiputewificam.client.MovieInfo;

/**
 * Orders recordings by display name in the order of ComparatorListAllVideoName, so a play list
 * and its name list sort alike.
 */
public class ComparatorListAllVideo implements Comparator<MovieInfo> {
	private final ComparatorListAllVideoName byName = new ComparatorListAllVideoName();

	@Override
	public int compare(MovieInfo lhs, MovieInfo rhs) {
		return byName.compare(lhs.getDisplayName(), rhs.getDisplayName());
	}
}
