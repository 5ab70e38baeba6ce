/*
 * A serializable linked list of Report objects that adds no behaviour of its own.
 */
package uk.co.lorsalin.eyewitness.util.model;

import java.io.Serializable;
import java.util.LinkedList;

public class OfflineQueue extends LinkedList<Report> implements Serializable{

	private static final long serialVersionUID = 0L;

}
