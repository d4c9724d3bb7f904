/*
 * Dual dialog outcome, which stays NOT_DEFINED unless OK or Abort is clicked.
 */
package fr.garvivia.simulatordesktopapp.result;

public enum DualResult { NOT_DEFINED, RESULT_OK, RESULT_ABORT }
