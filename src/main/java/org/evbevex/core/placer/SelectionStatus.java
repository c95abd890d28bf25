package org.evbevex.core.placer;

/**
 * Represents the status of a selection operation in the context of a block placement system.
 * Used to determine the validity and state of selected regions.
 *
 * Enum values:
 * - VALID: Indicates that the selection is valid and properly formed.
 * - INCOMPLETE: Indicates that the selection is incomplete.
 * - SELECTION_NOT_ALLOWED: Indicates that the selection is not permitted.
 * - TOO_LARGE: Indicates that the selected region exceeds the allowed size.
 */
public enum SelectionStatus { VALID, INCOMPLETE, SELECTION_NOT_ALLOWED, TOO_LARGE }
