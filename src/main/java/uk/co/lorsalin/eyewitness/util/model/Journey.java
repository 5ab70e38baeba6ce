/*
 * Models one train journey: departure, arrival and planned times, origin and destination stations,
 * and a train id. parseFrom reads these from a JSON object and resolves station codes through the
 * station list in App.data. It turns timestamps into Dates with StringToDateWithUKLocale, which
 * never returns null. getTimeString then compares planned and actual departure to produce either
 * the on-time text or an expected-time text, both taken from the current translation in App.data.
 */
package uk.co.lorsalin.eyewitness.util.model;

import dk.nodes.webservice.parser.NJSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import uk.co.lorsalin.eyewitness.App;

public class Journey {

    /**
     * Fields are package-private, and only departureTime has a setter.
     */
    Date departureTime;
    Date arrivalTime;
    Date plannedDepartureTime;
    Date destinationArrivalTime;
    Station origin;
    Station destination;
    String trainId;

    public Journey(Date departureTime, Date arrivalTime, Date plannedDepartureTime, Date destinationArrivalTime, Station origin, Station destination, String trainId) {
        this.departureTime = departureTime;
        this.arrivalTime = arrivalTime;
        this.plannedDepartureTime = plannedDepartureTime;
        this.destinationArrivalTime = destinationArrivalTime;
        this.origin = origin;
        this.destination = destination;
        this.trainId = trainId;
    }

    public String getTimeString() {
        String s = App.data.getTranslation().findTrainOnTime;
        // A gap of 60000 ms or more in either direction counts as off time. Planned 10:00:00 and
        // actual 10:00:59 differ by 59000 ms and stay on time, while an actual time of 10:01:00
        // gives the expected text followed by 10:01.
        if(Math.abs(plannedDepartureTime.getTime() - departureTime.getTime()) >= 1* 1000*60) {
            // HH:mm formats on a 24-hour clock in the default time zone. A new formatter is made
            // on each call so none is shared, since SimpleDateFormat does not support use across
            // threads.
            s = App.data.getTranslation().findTrainExpected + " " + new SimpleDateFormat("HH:mm").format(departureTime);
        }
        return s;
    }
    
    public String getPlannedDepartureTimeString() {
        return new SimpleDateFormat("HH:mm").format(plannedDepartureTime);
    }

    public Date getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(Date departureTime) {
        this.departureTime = departureTime;
    }

    public String getNameString() {
        // Both stations must be non-null, as getName is called on each.
        return origin.getName() + " - " + destination.getName();
    }

    public String getTrainId() {
        return trainId;
    }

    public Station getOrigin() {
        return origin;
    }

    public Station getDestination() {
        return destination;
    }

    public static Journey parseFrom(NJSONObject j) {
        String id = j.optString("train_id");
        String dest = j.optString("destination");
        Station destination = App.data.getStations().getStationFromCode(dest);
        String orig = j.optString("origin");
        Station origin = App.data.getStations().getStationFromCode(orig);
        // Each timestamp falls back to the time of parsing when its string cannot be read, so a
        // parsed journey always has four non-null dates.
        Date depTime = StringToDateWithUKLocale(j.optString("departure_time"));
        Date arrTime = StringToDateWithUKLocale(j.optString("arrival_time"));
        Date pDepTime = StringToDateWithUKLocale(j.optString("planned_departure_time"));
        Date dArrTime = StringToDateWithUKLocale(j.optString("destination_arrival_time"));

        return new Journey(depTime, arrTime, pDepTime, dArrTime, origin, destination, id);
    }

    // Parses ISO 8601 with or without zone offset; falls back to the current time
    public static Date StringToDateWithUKLocale(String iso8601string) {
        Date date;
        try {
            // First attempt expects a numeric zone offset, such as +0100, straight after the
            // seconds.
            SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.UK);
            date = s.parse(iso8601string);
        } catch (ParseException e) {
            try {
                // Second attempt reads the time with no zone, in the default time zone.
                // DateFormat.parse(String) need not use the whole text, so a string with some
                // other suffix after the seconds is also read here, with that suffix ignored.
                SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.UK);
                date = s.parse(iso8601string);
            } catch (ParseException e2) {
                // Anything neither pattern can read, including an empty string, becomes the
                // current time rather than an error.
                date = new Date();
            }
        }
        return date;
    }
}
