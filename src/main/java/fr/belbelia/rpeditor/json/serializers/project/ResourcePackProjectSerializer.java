/*
 * Converts a project to and from a JSON object with two string fields, the resource pack path and
 * the loader name. Reading maps the loader name onto a ResourcePackLoadersCLI constant, and
 * writing emits that constant's name, so a written project reads back to the same loader.
 */
package fr.belbelia.rpeditor.json.serializers.project;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import fr.belbelia.rpeditor.loaders.ResourcePackLoadersCLI;
import fr.belbelia.rpeditor.resourcepack.ResourcePackProject;

import java.lang.reflect.Type;

public class ResourcePackProjectSerializer implements JsonSerializer<ResourcePackProject>, JsonDeserializer<ResourcePackProject> {

	private static final String
		RESOURCE_PACK_PATH_KEY = "resourcePackPath",
		LOADER_KEY = "loader";

	@Override
	public ResourcePackProject deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		if(!jsonElement.isJsonObject())
			throw new JsonParseException("The whole file should be a JsonObject. Have you specified the good file path ?");
		JsonObject jsonObject = jsonElement.getAsJsonObject();

		// Resource Pack Path
		String resourcePackPath = jsonObject.get(RESOURCE_PACK_PATH_KEY).getAsString();
		// Loader
		String loaderName = jsonObject.get(LOADER_KEY).getAsString().toUpperCase();
		// The name is upper-cased first, so "file_loader" and "FILE_LOADER" both resolve to
		// FILE_LOADER. Any other name makes valueOf throw IllegalArgumentException rather than
		// JsonParseException. A missing key makes get return null, so the read fails earlier with
		// a NullPointerException.
		ResourcePackLoadersCLI loader = ResourcePackLoadersCLI.valueOf(loaderName);

		// Instantiate the project
		ResourcePackProject resourcePackProject = new ResourcePackProject(resourcePackPath, loader);
		resourcePackProject.resetSaveState();
		return resourcePackProject;
	}

	@Override
	public JsonElement serialize(ResourcePackProject src, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject jsonObject = new JsonObject();

		jsonObject.addProperty(RESOURCE_PACK_PATH_KEY, src.getResourcePackPath());
		// name() is upper-case, which is what deserialize expects after upper-casing.
		jsonObject.addProperty(LOADER_KEY, src.getLoadersCLI().name());

		return jsonObject;
	}
}
