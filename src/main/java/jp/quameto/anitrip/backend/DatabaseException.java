package jp.quameto.anitrip.backend;

/**
 * Store error with no fields of its own. Unchecked, as the store's methods declare none; callers
 * catch it where they can answer it.
 */
public class DatabaseException extends RuntimeException {
}
