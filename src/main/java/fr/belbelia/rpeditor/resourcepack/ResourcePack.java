package fr.belbelia.rpeditor.resourcepack;

import fr.belbelia.rpeditor.json.data.common.JResourcePackMeta;
import fr.belbelia.rpeditor.json.data.item.JItem;
import fr.belbelia.rpeditor.json.data.model.JModel;
import fr.belbelia.rpeditor.resourcepack.pending.APendingSaveAction;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

/**
 * Representation of a resource pack
 */
public class ResourcePack {

    /**
     * Lowest custom model data value this class treats as valid.
     */
    public static final int MINIMUM_VALID_CUSTOM_MODEL_DATA = 1;

    public static final String MCMETA_FILE_NAME = "pack.mcmeta";
    public static final String ASSETS_FOLDER_NAME = "assets";


    /**
     * Represent the pack.mcmeta file
     */
    private JResourcePackMeta resourcePackMeta;


    /**
     * Represent all namespaces found or created
     */
    private final Map<String, ResourcePackNamespace> namespaces;

    /**
     * List of all action to save this resource pack
     */
    private Set<APendingSaveAction> pendingActions = new HashSet<>();

    /**
     * List of all actions who are waiting to be confirmed, grouped by context
     * If a pending action is created but rollback, we must remove it from the list without confirmation
     */
    private Map<Integer, Set<APendingSaveAction>> waitingPendingActions = new HashMap<>();

    /**
     * ID for the context of add, edit or remove of the resource pack
     * It is incremented each time nextPendingActionContext() is called
     */
    private int lastContextId = 0;
    /**
     * Root folder of the pack, the one holding pack.mcmeta. getFolder(), getAssetsFolder() and
     * getSubFolder() build a new File from it on each call.
     */
    private String path;

    /**
     * ResourcePack constructor
     * @param path Path to the folder which contains the pack.mcmeta
     * @param resourcePackMeta Contains the data found inside the pack.mcmeta
     * @param namespaces Contains all namespace for the resource pack
     */
    public ResourcePack(String path, JResourcePackMeta resourcePackMeta, Map<String, ResourcePackNamespace> namespaces) {
        this.path = path;
        this.resourcePackMeta = resourcePackMeta;
        // The map is kept as passed, not copied. It must be mutable because createNamespace() and
        // addNamespace() put into it, and the caller's map sees those changes.
        this.namespaces = namespaces;
    }

    /**
     * Called to clean instance on resource pack deselect
     */
    public void onClose() {
        // Only confirmed actions are cancelled here. Contexts still in waitingPendingActions are
        // left in place and are not cancelled.
        for(APendingSaveAction pendingAction : pendingActions) {
            pendingAction.cancel();
        }
    }

    /**
     * Add a namespace to the resource pack
     * @param namespace Namespace to add
     */
    public void addNamespace(ResourcePackNamespace namespace) {
        // A namespace with the same name replaces the one already stored.
        this.namespaces.put(namespace.getName(), namespace);
    }

    /**
     * Get a namespace according to the given namespace name, creating it if missing
     * @param namespace Name of the searched namespace
     * @return Found or created namespace
     */
    public ResourcePackNamespace getNamespace(String namespace) {
        // This never returns null. Asking for an unknown name adds an empty namespace to the pack,
        // so the folder and item lookups below also create namespaces.
        if(!namespaces.containsKey(namespace)) {
            createNamespace(namespace);
        }
        return namespaces.get(namespace);
    }

    /**
     * Create a namespace inside the resource pack
     * @param namespace Namespace to add into the resource pack
     */
    public void createNamespace(String namespace) {
        // Asking for an existing name does nothing, so the namespace and its content are kept.
        if(namespaces.containsKey(namespace)) {
            return;
        }

        // The new namespace starts with three empty maps and a reference back to this pack.
        ResourcePackNamespace resourcePackNamespace = new ResourcePackNamespace(
                namespace, new HashMap<>(), new HashMap<>(), new HashMap<>(), this
        );
        namespaces.put(namespace, resourcePackNamespace);
    }

    /**
     * Apply a callback on all namespaces of the resource pack
     * @param namespaceConsumer Callback to run on each namespace
     */
    public void forEachNamespace(Consumer<ResourcePackNamespace> namespaceConsumer) {
        this.namespaces.values().forEach(namespaceConsumer);
    }

    /**
     * @return All namespaces of the resource pack
     */
    public Collection<ResourcePackNamespace> getNamespaces() {
        // This is a live view of the map's values, so namespaces added later show up in it.
        return namespaces.values();
    }

    /**
     * Get the namespace associated with the model relative path
     * @param model Model relative path used to know which namespace is it on
     * @return Null if not found or namespace found
     */
    public ResourcePackNamespace getNamespaceOfModel(String model) {
        // The first match wins. If the same path exists in several namespaces, the result depends
        // on the iteration order of the map given to the constructor.
        for(ResourcePackNamespace namespace : getNamespaces()) {
            // If the namespace has this model...
            if(namespace.getModel(model) != null) {
                return namespace;
            }
        }
        return null;
    }

    /**
     * Get the namespace associated with the item relative path
     * @param material Item relative path used to know which namespace is it on
     * @return Null if not found or namespace found
     */
    public ResourcePackNamespace getNamespaceOfItem(String material) {
        for(ResourcePackNamespace namespace : getNamespaces()) {
            // If the namespace has this item...
            if(namespace.getItem(material) != null) {
                return namespace;
            }
        }
        return null;
    }

    /**
     * @return The path to the folder which contains the pack.mcmeta
     */
    public String getPath() {
        return path;
    }

    /**
     * @return The mcmeta folder as a local file
     */
    public File getFolder() {
        return new File(path);
    }

    /**
     * @return The assets folder as a local file
     */
    public File getAssetsFolder() {
        return new File(getFolder(), ASSETS_FOLDER_NAME);
    }

    /**
     * Get a sub folder of the Resource Pack
     * @param path Path to a sub folder from the Resource pack root
     * @return Local file of the searched sub folder
     */
    public File getSubFolder(String path) {
        return new File(getFolder(), path);
    }

    /**
     * @param namespace Sub folder namespace
     * @return The items folder as a local file
     */
    public File getItemsFolder(String namespace) {
        return getNamespace(namespace).getItemsFolder();
    }

    /**
     * @param namespace Sub folder namespace
     * @return The models folder as a local file
     */
    public File getModelsFolder(String namespace) {
        return getNamespace(namespace).getModelsFolder();
    }

    /**
     * @param namespace Sub folder namespace
     * @return The textures folder as a local file
     */
    public File getTexturesFolder(String namespace) {
        return getNamespace(namespace).getTexturesFolder();
    }

    /**
     * Get the file associated with a texture path
     * @param namespace Sub folder namespace
     * @param texturePath Path of the texture relative to the texture folder
     * @return File of the searched texture
     */
    public File getTextureFileFromPath(String namespace, String texturePath) {
        return getNamespace(namespace).getTextureFileFromPath(texturePath);
    }

    /**
     * Get the file associated with a texture path
     * @param namespace Sub folder namespace
     * @param texturePath Path of the texture relative to the texture folder
     * @param extension Expected extension of the file
     * @return File of the searched texture
     */
    public File getTextureFileFromPath(String namespace, String texturePath, String extension) {
        return getNamespace(namespace).getTextureFileFromPath(texturePath, extension);
    }

    /**
     * Get the file associated with a model path
     * @param namespace Sub folder namespace
     * @param modelPath Path of the model relative to the model folder
     * @return File of the searched model
     */
    public File getModelFileFromPath(String namespace, String modelPath) {
        return getNamespace(namespace).getModelFileFromPath(modelPath);
    }

    /**
     * @return The contained pack.mcmeta data
     */
    public JResourcePackMeta getResourcePackMeta() {
        return this.resourcePackMeta;
    }

    /**
     * Get an item of the resource pack
     * @param namespace Name of the namespace which contains the item to get
     * @param material Material of the item to get relative to the namespace
     * @return Null if not found or found item json
     */
    public JItem getItem(String namespace, String material) {
        return getNamespace(namespace).getItem(material);
    }

    /**
     * Get the namespace which contains the model relative path
     * @param modelPath Relative path to the model file (ignore the namespace)
     * @return Null if not found or found namespace
     */
    @Nullable
    public ResourcePackNamespace findNamespaceWithModel(String modelPath) {
        // If we have the <namespace>:<model> format
        if(ResourcePack.hasNamespace(modelPath)) {
            // With an explicit prefix, the namespace is returned without checking that it holds
            // the model, and it is created if missing. This branch never returns null.
            return getNamespace(getNamespaceName(modelPath));
        }

        // We try to search the model in all namespaces
        for(ResourcePackNamespace namespace : getNamespaces()) {
            // A namespace matches when one of its items refers to the model, not when the model
            // file exists.
            JItem item = namespace.findItemWithModel(modelPath);
            if(item != null) {
                return namespace;
            }
        }
        return null;
    }

    /**
     * Get an item with the relative model name PLEASE USE 'findNamespaceWithModel()' to get the right namespace of ur item
     * @param namespace Namespace of the item to find
     * @param modelPath Relative path to the model file (modelPath != modelId)
     * @return Null if not found or found item json containing the relative item file data
     */
    @Nullable
    public JItem findItemWithModel(String namespace, String modelPath) {
        return getNamespace(namespace).findItemWithModel(modelPath);
    }

    /**
     * Get a model of the resource pack according to a relative path
     * @param model Relative path of the searched model
     * @return Null if not found or JSON data of the model
     */
    public JModel getModel(String model) {
        return getNamespace(getNamespaceName(model)).getModel(model);
    }

    // ----------- Actions on Resource Pack -----------

    /**
     * Create a new context id (use next int)
     * @return Generated id
     */
    public int nextPendingActionContext() {
        // Post-increment, so the first context is 0, then 1, 2 and so on. After Integer.MAX_VALUE,
        // int arithmetic wraps to Integer.MIN_VALUE.
        return lastContextId++;
    }

    /**
     * Add a pending action to the context
     * @param context Context of action id (can be pushed/rollback)
     * @param saveAction Save action to push into the context
     */
    public void addPendingAction(final int context, APendingSaveAction saveAction) {
        // The context's set is created on first use, so any int is accepted, including one that
        // did not come from nextPendingActionContext(). Adding an equal action twice keeps one
        // copy.
        waitingPendingActions.computeIfAbsent(context, (integer) -> new HashSet<>()).add(saveAction);
    }

    /**
     * Push all waiting pending actions of one context to the save list
     * @param context Context of action id to confirm
     */
    public void confirmPendingActions(final int context) {
        // An unknown context, or one already confirmed or cleared, is ignored, so confirming twice
        // is harmless.
        if(!waitingPendingActions.containsKey(context)) {
            return;
        }

        // We confirm save actions but we do not write them to disk
        Set<APendingSaveAction> confirmedPendingActions = waitingPendingActions.get(context);
        // Actions are merged into a set, so actions already confirmed by another context collapse
        // into one entry.
        pendingActions.addAll(confirmedPendingActions);

        // Clear waitOps
        waitingPendingActions.remove(context);
    }

    /**
     * Clear the pushed pending actions list
     * Delete already pushed actions to the save list
     */
    public void clearPendingActions() {
        // Dropped actions are not cancelled, unlike in onClose().
        pendingActions.clear();
    }

    /**
     * Clear all pending actions context (Cancel every context still waiting)
     * @see ResourcePack#clearPendingActions()
     * @see ResourcePack#clearWaitingPendingActions(int)
     */
    public void clearAllWaitingPendingActions() {
        // Waiting actions are discarded without cancel(). Confirmed actions are not touched.
        waitingPendingActions.clear();
    }

    /**
     * Cancel all save pending actions associated with a context
     * @param context Context of actions to remove
     * @see ResourcePack#clearPendingActions() 
     * @see ResourcePack#clearAllWaitingPendingActions() 
     */
    public void clearWaitingPendingActions(final int context) {
        // After removal, confirmPendingActions() on this context does nothing.
        waitingPendingActions.remove(context);
    }

    /**
     * Get the list of all pending actions (pushed)
     * @return All actions pushed to the list
     */
    public Set<APendingSaveAction> getPendingActions() {
        // Returns the live set, not a copy. Changes made by the caller change what this pack will
        // save.
        return this.pendingActions;
    }

    public int getNextCustomModelData(String namespace, String material) {
        // Creates the namespace if it is missing, like every namespace-scoped call below.
        return getNamespace(namespace).getNextCustomModelData(material);
    }

    public int addModelWithCustomModelData(String namespace, String material, String relativeModelPath, JModel model, Map<String, File> textures, boolean ignoreMissingTextures) {
        // Same as the overload below with customModelData set to null.
        return addModelWithCustomModelData(namespace, material, relativeModelPath, model, null, textures, ignoreMissingTextures);
    }

    public int addModelWithCustomModelData(String namespace, String material, String relativeModelPath, JModel model, @Nullable Integer customModelData, Map<String, File> textures, boolean ignoreMissingTextures) {
        return getNamespace(namespace).addModelWithCustomModelData(material, relativeModelPath, model, customModelData, textures, ignoreMissingTextures);
    }

    @Nullable
    public JItem.Override getOverrideOfModel(String namespace, String modelName, boolean strictSearch) {
        return getNamespace(namespace).getOverrideOfModel(modelName, strictSearch);
    }

    @Nullable
    public String getItemMaterialOfModel(String namespace, String modelName, boolean strictSearch) {
        return getNamespace(namespace).getItemMaterialOfModel(modelName, strictSearch);
    }

    public Set<String> getModelsWithTexture(String namespace, String texturePath) {
        return getNamespace(namespace).getModelsWithTexture(texturePath);
    }

    /**
     * Example: "minecraft:item/sword" gives namespace "minecraft" and path "item/sword". With no
     * colon, the namespace is "minecraft" and the path is used as is.
     */
    public Set<String> getModelsWithTexture(String texturePathWithNamespace) {
        String namespace = getNamespaceName(texturePathWithNamespace);
        String texturePath = getElementPath(texturePathWithNamespace);
        return getNamespace(namespace).getModelsWithTexture(texturePath);
    }

    public void deleteModel(String namespace, String modelPath, boolean updateItemPredicate, boolean deleteTextures, boolean deleteModelsWithSameTextures, boolean ignorePredicatesIfNotFound) {
        getNamespace(namespace).deleteModel(modelPath, updateItemPredicate, deleteTextures, deleteModelsWithSameTextures, ignorePredicatesIfNotFound);
    }

    @Override
    public String toString() {
        return "ResourcePack{" +
                "resourcePackMeta=" + resourcePackMeta +
                ", namespaces=" + namespaces.keySet() +
                '}';
    }

    // ------------- Utils -------------

    public static boolean hasNamespace(String path) {
        // Any colon counts, wherever it is in the string.
        return path.contains(":");
    }

    public static String getNamespaceName(String path) {
        if(!hasNamespace(path)) {
            // A path with no prefix belongs to the "minecraft" namespace.
            return "minecraft";
        }
        // ":x" gives an empty namespace name, and "a:b:c" gives "a".
        return path.split(":")[0];
    }

    public static String getElementPath(String path) {
        if(!hasNamespace(path)) {
            return path;
        }
        // Only the text between the first and second colon is kept, so "a:b:c" gives "b". For
        // "a:", split drops the trailing empty string, so index 1 throws
        // ArrayIndexOutOfBoundsException.
        return path.split(":")[1];
    }
}
