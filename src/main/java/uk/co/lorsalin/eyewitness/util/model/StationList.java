/*
 * Holds the loaded stations in nearest-first order and tracks both a nearest and a current
 * station. Replacing the contents through setList re-sorts and re-flags them. The current station
 * is chosen lazily and does not change when the list is re-sorted unless
 * setCurrentStationToNearest is called.
 */
package uk.co.lorsalin.eyewitness.util.model;

import dk.nodes.models.NArrayList;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;

public class StationList extends NArrayList<Station> implements Serializable {
	private static final long serialVersionUID = 1L;
	private Station nearestStation;
	private Station currentStation;

	public Station getStationFromCode(String code) {
		Station out = null;
		for (Station s : this) {
			// Codes match without regard to case, and the first match is returned, or null if none
			// matches; each station's code must be non-null.
			if (s.getCode().equalsIgnoreCase(code)) {
				out = s;
				break;
			}
		}
		return out;
	}
	
	public Station getCurrentStation() {
		// Once chosen, the current station stays set: it is the nearest station if one was found,
		// otherwise the first entry, and it remains null for an empty list.
		if (currentStation == null) {
			if (nearestStation != null)
				currentStation = nearestStation;
			else if (size() > 0)
				currentStation = get(0);
		}
		return currentStation; 
	}
	
	public void sortByNearest() {
		// With no station nothing is sorted or flagged, and nearestStation keeps its previous
		// value, possibly null.
		if (size() > 0) {
			// Sorting uses Station.compareTo, ascending by distance from the last known location;
			// all flags are then cleared so that only the new first entry is marked.
			Collections.sort(this);
			for (Station s : this)
				s.setAsNearest(false);
			if (size() > 0) {
				get(0).setAsNearest(true);
				nearestStation = get(0);
			}
		}
	}
	
	@Override
	public void setList(Collection<? extends Station> list) {
		super.setList(list);
		sortByNearest();
	}
	
	public void setCurrentStation(Station station) {
		currentStation = station;
	}
	
	public void setCurrentStationToNearest() {
		currentStation = nearestStation;
	}
}
