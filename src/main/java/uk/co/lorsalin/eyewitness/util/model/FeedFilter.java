/*
 * Holds seven switchable filters for the report feed, all enabled at the start. Six are keyed by a
 * report status code and one by the literal train. getFromCode maps a code back to its filter
 * object, so a caller can toggle enabled by code. The filters are public fields and are written
 * out with the enclosing object when it is serialised.
 */
package uk.co.lorsalin.eyewitness.util.model;

import dk.nodes.utils.NLog;

import java.io.Serializable;

public class FeedFilter implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final String TAG = FeedFilter.class.getSimpleName();

    public Filter scheduled = new Filter(Report.ReportStatus.SCHEDULED.getCode());
    public Filter assigned = new Filter(Report.ReportStatus.IN_PROGRESS.getCode());
    public Filter fixed = new Filter(Report.ReportStatus.FIXED.getCode());
    public Filter goodDeed = new Filter(Report.ReportStatus.GOOD_JOB.getCode());
    public Filter termsOfService = new Filter(Report.ReportStatus.TERMS_OF_SERVICE.getCode());
    public Filter customerSupport = new Filter(Report.ReportStatus.CUSTOMER_SUPPORT.getCode());
    public Filter trains = new Filter("train");

    public Filter getFromCode(String code) {
        NLog.i(TAG, "getFromCode - " + code);
        // Compares in field order and returns the first match, or null when nothing matches; code
        // must not be null because equals is called on it. For example, train returns the trains
        // filter.
        return code.equals(scheduled.code) ? scheduled :
                code.equals(assigned.code) ? assigned :
                        code.equals(fixed.code) ? fixed :
                                code.equals(goodDeed.code) ? goodDeed :
                                        code.equals(termsOfService.code) ? termsOfService :
                                                code.equals(customerSupport.code) ? customerSupport :
                                                        code.equals(trains.code) ? trains : null;
    }

    /**
     * An inner, non-static class, so each Filter holds a reference to its FeedFilter, and
     * serialising a Filter on its own also writes the whole FeedFilter.
     */
    public class Filter implements Serializable {
        private static final long serialVersionUID = 2L;
        public boolean enabled = true;
        public String code;

        public Filter(String code) {
            this.code = code;
        }
    }
}
