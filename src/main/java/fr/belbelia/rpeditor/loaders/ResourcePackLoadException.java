/*
 * Unchecked exception signalling that a resource pack could not be loaded, declared by the load
 * methods of both loader types; each constructor passes straight through to RuntimeException.
 */
package fr.belbelia.rpeditor.loaders;

public class ResourcePackLoadException extends RuntimeException {
	public ResourcePackLoadException() {
	}

	public ResourcePackLoadException(String message) {
		super(message);
	}

	public ResourcePackLoadException(String message, Throwable cause) {
		super(message, cause);
	}

	public ResourcePackLoadException(Throwable cause) {
		super(cause);
	}

	public ResourcePackLoadException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}
}
