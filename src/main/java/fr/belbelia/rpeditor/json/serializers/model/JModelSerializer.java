package fr.belbelia.rpeditor.json.serializers.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import fr.belbelia.rpeditor.json.data.model.JModel;
import fr.belbelia.rpeditor.json.data.model.JModelDisplay;
import fr.belbelia.rpeditor.json.data.model.JModelElement;
import fr.belbelia.rpeditor.json.data.model.JModelGroup;
import fr.belbelia.rpeditor.json.serializers.ResourcePackSerializerUtils;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.joml.Vector3d;

/**
 * Gson adapter for JModel. Deserialize keeps the parsed JsonObject as the model's base object.
 * Serialize rewrites only the keys that object already has, so data for a key missing from the
 * source file is never written.
 */
public class JModelSerializer implements JsonSerializer<JModel>, JsonDeserializer<JModel> {

	// JSON keys

	private static final String
		CREDIT_KEY = "credit",
		PARENT_KEY = "parent",
		TEXTURE_SIZE_KEY = "texture_size",
		TEXTURES_KEY = "textures",
		ELEMENTS_KEY = "elements",
		DISPLAY_KEY = "display",
		GROUPS_KEY = "groups";

	/**
	 * Keys parsed into their own fields. Every other key is kept as an extra key and written back
	 * as is, so a key listed here must also be parsed or its value is lost.
	 */
	private static final Set<String> KNOWN_KEYS = new HashSet<>(Arrays.asList(
		CREDIT_KEY,
		PARENT_KEY,
		TEXTURE_SIZE_KEY,
		TEXTURES_KEY,
		ELEMENTS_KEY,
		DISPLAY_KEY,
		GROUPS_KEY
	));

	@Override
	public JModel deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
		// Init the gson object parse
		// ---------------------------------------------------------------------------------------------------------

		// The jsonElement should be a JsonObject
		if(!jsonElement.isJsonObject())
			throw new JsonParseException("The whole file should be a JsonObject. Have you specified the good file path ?");
		JsonObject jsonObject = jsonElement.getAsJsonObject();

		// Variables declaration
		// ---------------------------------------------------------------------------------------------------------

		// Model
		String credit = "";
		// Defaults for absent keys: empty strings, a zero texture size and empty collections.
		String parent = "";
		int textureWidth = 0;
		int textureHeight = 0;
		Map<String, String> textures = new HashMap<>();
		LinkedList<JModelElement> elements = new LinkedList<>();
		Map<JModelDisplay.Type, JModelDisplay> displays = new HashMap<>();
		LinkedList<JModelGroup> groups = new LinkedList<>();

		// Parsing
		// ---------------------------------------------------------------------------------------------------------

		// Credit
		if(jsonObject.has(CREDIT_KEY)) {
			JsonElement subElement = jsonObject.get(CREDIT_KEY);
			credit = subElement.getAsString();
		}

		// Parent
		if(jsonObject.has(PARENT_KEY)) {
			JsonElement subElement = jsonObject.get(PARENT_KEY);
			parent = subElement.getAsString();
		}

		// Texture size
		if(jsonObject.has(TEXTURE_SIZE_KEY)) {
			JsonElement subElement = jsonObject.get(TEXTURE_SIZE_KEY);
			JsonArray jsonArray = subElement.getAsJsonArray();
			// These arrays should be at leat of two value (width and height)
			textureWidth = jsonArray.get(0).getAsInt();
			textureHeight = jsonArray.get(1).getAsInt();
		}

		// Textures
		if(jsonObject.has(TEXTURES_KEY)) {
			JsonElement subElement = jsonObject.get(TEXTURES_KEY);
			JsonObject texturesObject = subElement.getAsJsonObject();
			// Keys are kept as written, but values go through fixTexturePath and are lower-cased,
			// so a save writes the normalised paths back.
			textures = texturesObject.entrySet()
					.stream()
					.collect(Collectors.toMap(
							Map.Entry::getKey,
							entry -> ResourcePackSerializerUtils.fixTexturePath(entry.getValue().getAsString()).toLowerCase()
					));
		}

		// Elements
		if(jsonObject.has(ELEMENTS_KEY)) {
			JsonElement subElement = jsonObject.get(ELEMENTS_KEY);
			JsonArray jsonArray = subElement.getAsJsonArray();
			for (JsonElement elementElement : jsonArray) {
				elements.add(jsonDeserializationContext.deserialize(elementElement, JModelElement.class));
			}
		}

		// Display
		if(jsonObject.has(DISPLAY_KEY)) {
			JsonElement subElement = jsonObject.get(DISPLAY_KEY);
			JsonObject displayObject = subElement.getAsJsonObject();
			// The key is upper-cased to find the enum constant, e.g. "gui" looks up GUI. An
			// unknown name makes valueOf throw IllegalArgumentException. Two keys that differ only
			// in case make toMap throw IllegalStateException.
			displays = displayObject.entrySet().stream().collect(Collectors.toMap(
					(entry) -> {
						String displayTypeName = entry.getKey().toUpperCase();
						return JModelDisplay.Type.valueOf(displayTypeName);
					},
					(entry) -> {
						JsonElement displayElement = entry.getValue();
						return jsonDeserializationContext.deserialize(displayElement, JModelDisplay.class);
					}
			));
		}

		// Groups
		if(jsonObject.has(GROUPS_KEY)) {
			JsonElement subElement = jsonObject.get(GROUPS_KEY);
			JsonArray jsonArray = subElement.getAsJsonArray();
			// Objects that should be in the 'Default' root group
			LinkedList<JModelGroup.Child> rootGroupChilds = new LinkedList<>();
			for (JsonElement groupElement : jsonArray) {
				// These groups should be a number if the JsonElement is an int ref OR
				// a JsonObject for a classic one
				if(groupElement.isJsonPrimitive() && groupElement.getAsJsonPrimitive().isNumber()) {
					rootGroupChilds.add(
							new JModelGroup.IntRefChild(
									new Vector3d(0),
									groupElement.getAsInt()
							)
					);
				}
				else if(groupElement.isJsonObject()) {
					groups.add(jsonDeserializationContext.deserialize(groupElement, JModelGroup.class));
				}
				else throw new JsonParseException("A group should be a Number or a JsonObject");
			}
			// The "root" group exists only if at least one bare number was found, and it goes
			// after the object groups. On save it goes through the JModelGroup serializer like any
			// other group, not back to bare numbers.
			if(!rootGroupChilds.isEmpty()) {
				// We create the root group
				JModelGroup rootDefaultGroup = new JModelGroup(
						"root",
						new Vector3d(0),
						0,
						new JsonObject(),
						false,
						rootGroupChilds
				);
				groups.add(rootDefaultGroup);
			}
		}

		// Extra keys
		Map<String, JsonElement> extraKeys = new HashMap<>();
		// Unknown keys are kept verbatim so they survive a load/save round trip.
		for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
			// If the KNOWN_KEYS set does not contains the key, we add it to the map.
			if(!KNOWN_KEYS.contains(entry.getKey())) {
				extraKeys.put(entry.getKey(), entry.getValue());
			}
		}

		// Instantiate the model
		JModel model = new JModel(
				jsonObject, credit, parent, textureWidth,
				textureHeight, textures, elements, displays, groups, extraKeys
		);
		// Then reset the save state
		model.resetSaveState();
		return model;
	}

	@Override
	public JsonElement serialize(JModel model, Type type, JsonSerializationContext jsonSerializationContext) {
		// Edits are applied onto the model's base object and that object is returned, so untouched
		// keys and their order carry over from the loaded file.
		JsonObject baseObject = model.getBaseObject();

		// Textures
		if(baseObject.has(TEXTURES_KEY)) {
			JsonObject texturesObject = baseObject.get(TEXTURES_KEY).getAsJsonObject();
			// We must reset the keys to delete old references
			Set<String> keys = new HashSet<>(texturesObject.keySet());
			keys.forEach(texturesObject::remove);
			// And then put the current ones
			for (Map.Entry<String, String> entry : model.getTextures().entrySet()) {
				texturesObject.addProperty(entry.getKey(), entry.getValue());
			}
		}

		// Display
		if(baseObject.has(DISPLAY_KEY)) {
			JsonObject displayObject = baseObject.get(DISPLAY_KEY).getAsJsonObject();
			// We reset the keys too
			Set<String> keys = new HashSet<>(displayObject.keySet());
			keys.forEach(displayObject::remove);
			// And put the current ones
			for (Map.Entry<JModelDisplay.Type, JModelDisplay> entry : model.getDisplays().entrySet()) {

				JModelDisplay.Type displayType = entry.getKey();
				// We skip the none type
				if (displayType.equals(JModelDisplay.Type.NONE)) {
					continue;
				}
				// We serialize the display
				JsonElement displayElement = jsonSerializationContext.serialize(entry.getValue(), JModelDisplay.class);
				// And we add it to the base object with the good name
				displayObject.add(displayType.name().toLowerCase(), displayElement);
			}
		}

		// Elements
		if(baseObject.has(ELEMENTS_KEY)) {
			// The array is rebuilt from scratch, so the output order is the order of the model's
			// list.
			JsonArray elementsObject = new JsonArray();
			for (JModelElement element : model.getElements()) {
				elementsObject.add(jsonSerializationContext.serialize(element, JModelElement.class));
			}
			// Note that we call again the add method if the key exists, but not new JSONProperty is added.
			baseObject.add(ELEMENTS_KEY, elementsObject);
		}

		// Groups
		if(baseObject.has(GROUPS_KEY)) {
			JsonArray groupsObject = new JsonArray();

			for (JModelGroup group : model.getGroups()) {
				groupsObject.add(jsonSerializationContext.serialize(group, JModelGroup.class));
			}

			baseObject.add(GROUPS_KEY, groupsObject);
		}

		// Extra keys
		Map<String, JsonElement> extraKeys = model.getExtraKeys();
		// We try to remove keys in the original object that was not in the KNOWN_KEYS ones OR in the extraKeys Map
		// (iterating over a copy so the object can be modified)
		for (String key : new HashSet<>(baseObject.keySet())) {
			// A key that is neither known nor in extraKeys is dropped here, so removing an entry
			// from extraKeys deletes it from the saved file.
			if(!(KNOWN_KEYS.contains(key) || extraKeys.containsKey(key))) {
				baseObject.remove(key);
			}
		}
		// We put the ones in the extra keys map (if there already exists, it will be override)
		for (Map.Entry<String, JsonElement> entry : extraKeys.entrySet()) {
				baseObject.add(entry.getKey(), entry.getValue());
		}

		return baseObject;
	}

	/**
	 * Needs exactly three entries that are JSON numbers. Numeric strings such as "1" are rejected
	 * even though getAsDouble would accept them.
	 */
	public static Vector3d arrayToVector(JsonArray jsonArray) throws JsonParseException {
		if(jsonArray.size() != 3)
			throw new JsonParseException(String.format(
					"To convert a JsonArray to a vector, the array's size should be 3 (got: %s, size: %d)",
					jsonArray, jsonArray.size()
			));

		// Check if all the elements are numbers
		for (int i = 0; i < 3; i++) {
			if(!jsonArray.get(i).isJsonPrimitive()) throw new JsonParseException(
					"To convert a JsonArray to a vector, elements should be json primitives (numbers)"
			);
			else if(!jsonArray.get(i).getAsJsonPrimitive().isNumber()) throw new JsonParseException(
					"To convert a JsonArray to a vector, elements should be numbers"
			);
		}

		return new Vector3d(
				jsonArray.get(0).getAsDouble(),
				jsonArray.get(1).getAsDouble(),
				jsonArray.get(2).getAsDouble()
		);
	}

	/**
	 * @param vector The vector to convert to a JsonArray
	 * @return A JsonArray containing the vector elements in the right order
	 */
	public static JsonArray vectorToArray(Vector3d vector) throws JsonParseException {

		JsonArray jsonArray = new JsonArray();
		jsonArray.add(vector.x);
		jsonArray.add(vector.y);
		jsonArray.add(vector.z);

		return jsonArray;
	}
}
