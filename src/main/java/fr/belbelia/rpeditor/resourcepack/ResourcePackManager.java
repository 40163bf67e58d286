/*
 * Keeps a registry of resource pack loaders keyed by their runtime class and routes each load or
 * save request to the loader registered for the requested class. Constructing a manager also
 * builds the static Gson used for the pack's JSON types and registers the shared file loader. The
 * Gson is built only while GSON is still null, so later managers reuse the first one.
 */
package fr.belbelia.rpeditor.resourcepack;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.belbelia.rpeditor.json.data.common.JResourcePackMeta;
import fr.belbelia.rpeditor.json.data.common.JRoutine;
import fr.belbelia.rpeditor.json.data.item.JItem;
import fr.belbelia.rpeditor.json.data.model.JModel;
import fr.belbelia.rpeditor.json.data.model.JModelDisplay;
import fr.belbelia.rpeditor.json.data.model.JModelElement;
import fr.belbelia.rpeditor.json.data.model.JModelFace;
import fr.belbelia.rpeditor.json.data.model.JModelGroup;
import fr.belbelia.rpeditor.json.serializers.common.JResourcePackMetaSerializer;
import fr.belbelia.rpeditor.json.serializers.common.JRoutineSerializer;
import fr.belbelia.rpeditor.json.serializers.item.JItemSerializer;
import fr.belbelia.rpeditor.json.serializers.model.JModelDisplaySerializer;
import fr.belbelia.rpeditor.json.serializers.model.JModelElementSerializer;
import fr.belbelia.rpeditor.json.serializers.model.JModelFaceSerializer;
import fr.belbelia.rpeditor.json.serializers.model.JModelGroupSerializer;
import fr.belbelia.rpeditor.json.serializers.model.JModelSerializer;
import fr.belbelia.rpeditor.json.serializers.project.ResourcePackProjectSerializer;
import fr.belbelia.rpeditor.loaders.ResourcePackLoader;
import fr.belbelia.rpeditor.loaders.file.FileResourcePackLoader;

import java.util.HashMap;
import java.util.Map;

public class ResourcePackManager {

    /**
     * Single static instance, so every manager registers the same file loader object under the
     * same class key.
     */
    public static final FileResourcePackLoader FILE_LOADER = new FileResourcePackLoader();

    /**
     * Assigned by initGson during the first manager construction that finds it null.
     */
    public static Gson GSON;

    // Registered resource pack loaders, by class
    private Map<Class<? extends ResourcePackLoader>, ResourcePackLoader<?, ?>> resourcePackLoaders = new HashMap<>();

    public ResourcePackManager() {
        initGson();

        // Add default resource pack loaders
        registerResourcePackLoader(FILE_LOADER);
    }

    public void registerResourcePackLoader(ResourcePackLoader<?, ?> resourcePackLoader) {
        // The key is the loader's runtime class, so registering another loader of the same class
        // replaces the earlier one, and lookups must pass that exact class, not a superclass or
        // interface.
        this.resourcePackLoaders.put(resourcePackLoader.getClass(), resourcePackLoader);
    }

    public boolean isResourcePackLoaderRegistered(Class<? extends ResourcePackLoader<?, ?>> resourcePackLoaderType) {
        return this.resourcePackLoaders.containsKey(resourcePackLoaderType);
    }

    public <R, O, T extends ResourcePackLoader<R, O>> T getResourcePackLoader(Class<T> resourcePackLoaderType) {
        // Unchecked cast that returns null when nothing is registered under that exact class; load
        // and save rule that case out before calling this.
        return (T) resourcePackLoaders.get(resourcePackLoaderType);
    }

    public <R, O, T extends ResourcePackLoader<R, O>> ResourcePack load(Class<T> resourcePackLoaderType, R resource, O options) {
        // Checking first turns a missing loader into an IllegalArgumentException naming the class,
        // rather than a NullPointerException on the null lookup result.
        if(!isResourcePackLoaderRegistered(resourcePackLoaderType)) {
            throw new IllegalArgumentException(String.format("Unable to find resource pack loader from class type '%s'", resourcePackLoaderType.getName()));
        }
        ResourcePackLoader<R, O> resourcePackLoader = getResourcePackLoader(resourcePackLoaderType);
        return resourcePackLoader.load(resource, options);
    }

    public <R, O, T extends ResourcePackLoader<R, O>> void save(Class<T> resourcePackLoaderType, ResourcePack resourcePack, R resource, O options) {
        // Same guard as load, so an unregistered loader class fails before anything is saved.
        if(!isResourcePackLoaderRegistered(resourcePackLoaderType)) {
            throw new IllegalArgumentException(String.format("Unable to find resource pack loader from class type '%s'", resourcePackLoaderType.getName()));
        }
        ResourcePackLoader<R, O> resourcePackLoader = getResourcePackLoader(resourcePackLoaderType);
        resourcePackLoader.save(resourcePack, resource, options);
    }

    private static void initGson() {
        // Returning early keeps one Gson shared by all managers, so serializers are registered
        // only once.
        if(GSON != null) {
            return;
        }
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setPrettyPrinting();

        // registerTypeAdapter binds each serializer to exactly the given class, so subclasses of
        // these JSON types are not handled by these serializers.
        gsonBuilder.registerTypeAdapter(JModelDisplay.class, new JModelDisplaySerializer());
        gsonBuilder.registerTypeAdapter(JModelElement.class, new JModelElementSerializer());
        gsonBuilder.registerTypeAdapter(JModelFace.class, new JModelFaceSerializer());
        gsonBuilder.registerTypeAdapter(JModelGroup.class, new JModelGroupSerializer());
        gsonBuilder.registerTypeAdapter(JModel.class, new JModelSerializer());
        gsonBuilder.registerTypeAdapter(JItem.class, new JItemSerializer());
        gsonBuilder.registerTypeAdapter(JResourcePackMeta.class, new JResourcePackMetaSerializer());
        gsonBuilder.registerTypeAdapter(JRoutine.class, new JRoutineSerializer());
        gsonBuilder.registerTypeAdapter(ResourcePackProject.class, new ResourcePackProjectSerializer());
        GSON = gsonBuilder.create();
    }
}
