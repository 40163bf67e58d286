/*
 * Unchecked exception signalling that a resource pack could not be saved, declared by the save
 * methods of both loader types; each constructor passes straight through to RuntimeException.
 */
package fr.belbelia.rpeditor.loaders;

public class ResourcePackSaveException extends RuntimeException {
	public ResourcePackSaveException() {
	}

	public ResourcePackSaveException(String message) {
		super(message);
	}

	public ResourcePackSaveException(String message, Throwable cause) {
		super(message, cause);
	}

	public ResourcePackSaveException(Throwable cause) {
		super(cause);
	}

	public ResourcePackSaveException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}
}
