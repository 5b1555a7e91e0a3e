package app.vault;

/**
 * A request the vault API refused. The message is the server's "detail", or
 * "Request failed (<code>)" when it sent none, and is what the screens show.
 */
public final class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
