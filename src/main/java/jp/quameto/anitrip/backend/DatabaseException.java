package jp.quameto.anitrip.backend;

/**
 * Checked exception with no fields of its own; callers must catch or declare it.
 */
public class DatabaseException extends Exception {
}
