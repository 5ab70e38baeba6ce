/*
 * Tests StationList ordering by distance from App.lastLocation. The nearest station is sorted
 * first and gets a "(Nearest station)" suffix on its name. The current station stays as it was
 * first chosen across later sorts until setCurrentStationToNearest is called. The second test
 * checks that distances under a metre still order correctly. App.lastLocation is static and
 * shared, so each test sets it and the @After method clears it.
 */
package uk.co.lorsalin.eyewitness.util.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.location.Location;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.lorsalin.eyewitness.App;

@RunWith(RobolectricTestRunner.class)
public class StationListTest {

    @After
    public void forgetLocation() {
        // Clearing the static location keeps a later test from sorting against a position left
        // over from this one.
        App.lastLocation = null;
    }

    @Test
    public void sortsNearestFirstAndKeepsTheCurrentStationUntilAskedToMove() {
        Station kgx = new Station(1, "KGX", "King's Cross", "London King's Cross", "51.5320", "-0.1233");
        Station pbo = new Station(2, "PBO", "Peterborough", "Peterborough", "52.5749", "-0.2502");
        Station yrk = new Station(3, "YRK", "York", "York", "53.9580", "-1.0931");
        Station edb = new Station(5, "EDB", "Edinburgh", "Edinburgh Waverley", "55.9521", "-3.1890");
        App.lastLocation = at(53.96, -1.09);
        StationList list = new StationList();
        list.setList(Arrays.asList(kgx, pbo, yrk, edb));

        // From (53.96, -1.09) York is about 0.2 km away, Peterborough about 164 km, Edinburgh
        // about 258 km and King's Cross about 278 km, which gives this order.
        assertEquals(Arrays.asList(yrk, pbo, edb, kgx), list);
        assertEquals("York (Nearest station)", yrk.getName());
        assertEquals("Peterborough", pbo.getName());
        // With none chosen, the current station is the nearest, and it stays through a new sort.
        assertSame(yrk, list.getCurrentStation());
        App.lastLocation = at(55.95, -3.19);
        list.sortByNearest();
        assertSame(edb, list.get(0));
        // Once York is no longer nearest its suffix is dropped, even though it is still the
        // current station.
        assertEquals("York", yrk.getName());
        assertSame(yrk, list.getCurrentStation());
        list.setCurrentStationToNearest();
        assertSame(edb, list.getCurrentStation());
        // The lower-case code "pbo" finds the station coded "PBO", so the lookup ignores case.
        assertSame(pbo, list.getStationFromCode("pbo"));
    }

    @Test
    public void stationsLessThanAMetreApartSortNearestFirst() {
        // About 0.7 m apart, going north from where the user stands.
        Station a = new Station(1, "AAA", "A", "A", "53.958000", "-1.0931");
        // 0.000006 degrees of latitude is about 0.67 m, so a is 0 m from the user, b about 0.67 m
        // and c about 1.34 m.
        Station b = new Station(2, "BBB", "B", "B", "53.958006", "-1.0931");
        Station c = new Station(3, "CCC", "C", "C", "53.958012", "-1.0931");
        App.lastLocation = at(53.958, -1.0931);
        StationList list = new StationList();
        // The input is given in reverse order, so the assertion only passes if the sort really
        // reorders these tiny distances.
        list.setList(Arrays.asList(c, b, a));
        assertEquals(Arrays.asList(a, b, c), list);
        assertEquals("A (Nearest station)", a.getName());
    }

    /**
     * Only the latitude and longitude are set; time and accuracy keep the defaults of a new
     * Location.
     */
    private static Location at(double lat, double lon) {
        Location l = new Location("test");
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }
}
