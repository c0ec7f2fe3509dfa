/*
 * An immutable pair of a response code and a message passed between the billing classes and their
 * listeners.
 */
package beltanex.games.diamonds;

/**
 * The answer of a billing call: the service's response code (0 is success) and a message.
 */
public final class BillingResult {
	public final int response;
	public final String message;

	public BillingResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	/**
	 * For example, "BillingResult: User canceled. (-1005)".
	 */
	public String toString() {
		return "BillingResult: " + message + " (" + response + ")";
	}
}
