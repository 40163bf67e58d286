/*
 * Holds one namespace of a resource pack: its item definitions keyed by material, its models and
 * animation paths keyed by element path, and the owning pack. It maps namespace paths to folders
 * under the pack's assets folder and answers lookups from a model to its item, override or
 * material. It also picks custom model data values for new models. Adding and deleting models
 * change the maps at once, while file copies and removals are queued with the owning pack under
 * one pending-action context that each call confirms at its end.
 */
package fr.belbelia.rpeditor.resourcepack;

import fr.belbelia.rpeditor.json.data.item.JItem;
import fr.belbelia.rpeditor.json.data.item.JItemPredicates;
import fr.belbelia.rpeditor.json.data.model.JModel;
import fr.belbelia.rpeditor.json.serializers.ResourcePackSerializerUtils;
import fr.belbelia.rpeditor.resourcepack.pending.ModelRemovePendingAction;
import fr.belbelia.rpeditor.resourcepack.pending.TextureAddPendingAction;
import fr.belbelia.rpeditor.resourcepack.pending.TextureRemovePendingAction;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;

public class ResourcePackNamespace
{

    /**
     * Each relative path starts with the platform separator and is appended to the namespace name,
     * so "minecraft" gives "minecraft/models/item" on a system using '/', resolved under the
     * pack's assets folder.
     */
    public static final String ITEM_PREDICATE_RELATIVE_PATH = File.separatorChar + "models" + File.separatorChar + "item";
    public static final String MODELS_RELATIVE_PATH = File.separatorChar + "models";
    public static final String TEXTURES_RELATIVE_PATH = File.separatorChar + "textures";
    public static final String ANIMATIONS_RELATIVE_PATH = File.separatorChar + "animations";

    private final String namespace;
    private final Map<String, JItem> items;
    private final Map<String, JModel> models;
    private final Map<String, Path> animations;
    /**
     * Owning pack; it supplies the assets folder, the other namespaces and the pending-action
     * contexts used by the add and delete methods.
     */
    private final ResourcePack master;

    /**
     * The maps are stored as given, and the getters return the same instances, so changes made
     * through them change this namespace.
     */
    public ResourcePackNamespace(String namespace, Map<String, JItem> items, Map<String, JModel> models, Map<String, Path> animations, ResourcePack master)
    {
        this.namespace = namespace;
        this.items = items;
        this.models = models;
        this.animations = animations;
        this.master = master;
    }

    public String getName()
    {
        return this.namespace;
    }

    public Map<String, JItem> getItems()
    {
        return items;
    }

    public Map<String, JModel> getModels()
    {
        return models;
    }

    public Map<String, Path> getAnimations()
    {
        return animations;
    }

    public File getItemsFolder()
    {
        return new File(this.master.getAssetsFolder(), this.namespace + ITEM_PREDICATE_RELATIVE_PATH);
    }

    public File getModelsFolder()
    {
        return new File(this.master.getAssetsFolder(), this.namespace + MODELS_RELATIVE_PATH);
    }

    public File getTexturesFolder()
    {
        return new File(this.master.getAssetsFolder(), this.namespace + TEXTURES_RELATIVE_PATH);
    }

    public File getAnimationsFolder() { return new File(this.master.getAssetsFolder(), this.namespace + ANIMATIONS_RELATIVE_PATH); }

    /**
     * Defaults to the png extension.
     */
    public File getTextureFileFromPath(String texturePath)
    {
        return this.getTextureFileFromPath(texturePath, "png");
    }

    public File getTextureFileFromPath(String texturePath, String extension)
    {
        // The element path of the texture becomes a path under this namespace's textures folder,
        // with the extension appended after a dot.
        return new File(this.getTexturesFolder(), ResourcePack.getElementPath(texturePath) + "." + extension);
    }

    public File getModelFileFromPath(String modelPath)
    {
        return new File(this.getModelsFolder(), ResourcePack.getElementPath(modelPath) + ".json");
    }

    public JItem getItem(String material)
    {
        return this.items.get(material);
    }

    @Nullable
    public JItem findItemWithModel(String modelPath)
    {
        // Normalised to the element path so it compares with the model strings stored in
        // overrides; the first item in map order with a matching override wins, and null means
        // none has one.
        modelPath = ResourcePack.getElementPath(modelPath);
        for(JItem item : this.items.values())
        {
            for(JItem.Override override : item.getOverridesPerModel().values())
            {
                 if(override.getModel().equals(modelPath))
                     return item;
            }
        }
        return null;
    }

    public JModel getModel(String model)
    {
        return this.models.get(ResourcePack.getElementPath(model));
    }

    /**
     * Returns one above the largest custom model data predicate among the material's overrides,
     * for example 6 when the values are 1, 3 and 5; a missing material, or one with no such
     * predicate, gets the minimum valid value.
     */
    public int getNextCustomModelData(String material)
    {
        if(!this.items.containsKey(material))
        {
            return ResourcePack.MINIMUM_VALID_CUSTOM_MODEL_DATA;
        }

        JItem item = this.items.get(material);
        Set<Integer> customModelDatas = item.getAllPredicatesValues(JItemPredicates.CUSTOM_MODEL_DATA);
        if(customModelDatas.isEmpty())
        {
            return ResourcePack.MINIMUM_VALID_CUSTOM_MODEL_DATA;
        }

        return customModelDatas.stream().max(Integer::compare).get() + 1;
    }

    public int addModelWithCustomModelData(String material, String relativeModelPath, JModel model, Map<String, File> textures, boolean ignoreMissingTextures)
    {
        // A null custom model data makes the overload pick the next free value.
        return this.addModelWithCustomModelData(material, relativeModelPath, model, null, textures, ignoreMissingTextures);
    }

    /**
     * The model map and the item's overrides change immediately, while texture copies wait as
     * pending actions in a fresh context confirmed after the loop; returns the custom model data
     * actually used.
     */
    public int addModelWithCustomModelData(String material, String relativeModelPath, JModel model, @Nullable Integer customModelData, Map<String, File> textures, boolean ignoreMissingTextures)
    {
        int pendingActionContext = this.master.nextPendingActionContext();
        JItem item;
        // A material seen for the first time gets an empty item, so the override below always has
        // a target.
        if(!this.items.containsKey(material))
        {
            item = JItem.createEmpty(material);
            this.items.put(material, item);
        }
        else
        {
            item = this.items.get(material);
        }
        model.markUpdated();
        this.models.put(relativeModelPath, model);

        // A null or negative value, such as -1, asks for the next free value; it is read before
        // the predicate below is added, so the new model does not count itself.
        int nextCustomModelData = (customModelData == null || customModelData < 0) ? this.getNextCustomModelData(material) : customModelData;
        item.addModel(relativeModelPath);
        item.addPredicate(relativeModelPath, JItemPredicates.CUSTOM_MODEL_DATA, nextCustomModelData);

        File targetTexturesFolder = this.getTexturesFolder();
        Set<String> processedTexturesPaths = new HashSet<>();
        for(Map.Entry<String, String> entry : model.getTextures().entrySet())
        {
            String texturePath = entry.getValue();
            // Texture references are normalised and lower-cased before the element path is taken.
            texturePath = ResourcePackSerializerUtils.fixTexturePath(texturePath).toLowerCase();
            String elementPath = ResourcePack.getElementPath(texturePath);

            if(processedTexturesPaths.contains(elementPath))
            {
                continue;
            }

            // The lookup key is the last segment of the element path, for example "stone" for
            // "block/stone", so the textures map is keyed by bare file name.
            String textureName = elementPath.substring(elementPath.lastIndexOf('/') + 1);
            // A texture with no matching file throws unless ignoreMissingTextures is set, in which
            // case the reference is skipped.
            if(!textures.containsKey(textureName))
            {
                if(!ignoreMissingTextures)
                {
                    throw new IllegalStateException(String.format("Unable to find texture file from texture name '%s'", textureName));
                }
                continue;
            }
            File originalTextureFile = textures.get(textureName);
            // The copy goes into the namespace named by the texture reference, which can differ
            // from this one.
            ResourcePackNamespace textureNamespace = this.master.getNamespace(ResourcePack.getNamespaceName(texturePath));
            File targetTextureFile = new File(textureNamespace.getTexturesFolder(), elementPath + ".png");

            try
            {
                this.master.addPendingAction(pendingActionContext, new TextureAddPendingAction(originalTextureFile, targetTextureFile.toPath()));
                processedTexturesPaths.add(texturePath);
            }
            catch (IOException e)
            {
                // A failure to stage the copy is raised only when missing textures are not
                // ignored; otherwise that texture is skipped.
                if(!ignoreMissingTextures)
                {
                    throw new RuntimeException(e);
                }
            }
        }

        this.master.confirmPendingActions(pendingActionContext);
        return nextCustomModelData;
    }

    /**
     * Returns the first override, in map order, whose model key equals modelName when strictSearch
     * is set or merely ends with it otherwise; null when none matches.
     */
    @Nullable
    public JItem.Override getOverrideOfModel(String modelName, boolean strictSearch)
    {
        for(JItem item : this.items.values())
        {
            Map<String, JItem.Override> overridesPerModel = item.getOverridesPerModel();

            for(Map.Entry<String, JItem.Override> entry : overridesPerModel.entrySet())
            {
                // && binds tighter than ||, so this skips every entry that fails the test chosen
                // by strictSearch.
                if(strictSearch && !entry.getKey().equals(modelName) || !strictSearch && !entry.getKey().endsWith(modelName))
                    continue;

                return entry.getValue();
            }
        }
        return null;
    }

    @Nullable
    public String getItemMaterialOfModel(String modelName, boolean strictSearch)
    {
        // Same search as getOverrideOfModel, but the material key of the item holding the match is
        // returned.
        for(Map.Entry<String, JItem> itemEntry : this.items.entrySet())
        {
            JItem item = itemEntry.getValue();
            Map<String, JItem.Override> overridesPerModel = item.getOverridesPerModel();
            for(Map.Entry<String, JItem.Override> entry : overridesPerModel.entrySet())
            {
                if(
                        strictSearch && !entry.getKey().equals(modelName) ||
                                !strictSearch && !entry.getKey().endsWith(modelName)
                )
                {
                    continue;
                }

                return itemEntry.getKey();
            }
        }
        return null;
    }

    public Set<String> getModelsWithTexture(String texturePath)
    {
        // Keys of this namespace's models whose textures reference texturePath, including any
        // model being examined by the caller.
        return this.models.entrySet().stream().filter(entry ->
        {
            return entry.getValue().hasTexture(texturePath);
        })
        .map(Map.Entry::getKey)
        .collect(Collectors.toSet());
    }

    /**
     * Removes a model and queues its file deletion, optionally also its textures and its item
     * override; with deleteModelsWithSameTextures, each other model here sharing one of its
     * textures is deleted too, with its override but not its textures.
     */
    public void deleteModel(String modelPath, boolean updateItemPredicate, boolean deleteTextures, boolean deleteModelsWithSameTextures, boolean ignorePredicatesIfNotFound)
    {
        int pendingActionContext = this.master.nextPendingActionContext();
        JModel model = this.getModel(modelPath);
        // An unknown model returns before any action is queued.
        if(model == null)
            return;
        if(deleteTextures)
        {
            Set<String> processedTexturesPaths = new HashSet<>();
            for(String texturePath : model.getTextures().values())
            {
                Set<String> sharedModelTextures = this.getModelsWithTexture(texturePath);

                // The model being deleted is itself in the set, so more than one entry means
                // another model also uses the texture.
                boolean isTextureShared = sharedModelTextures.size() > 1;
                if(isTextureShared && deleteModelsWithSameTextures)
                {
                    for(String modelWithSameTexture : sharedModelTextures)
                    {
                        // The model being deleted is left to this call. The others keep this
                        // namespace as prefix, so their files are found here. Nested calls pass
                        // deleteTextures false, so they never recurse further.
                        if(modelWithSameTexture.equals(ResourcePack.getElementPath(modelPath)))
                            continue;
                        this.deleteModel(this.getName() + ":" + modelWithSameTexture, true, false, false, ignorePredicatesIfNotFound);
                    }
                }

                // Each texture path is queued for removal once, even if several texture keys point
                // at it.
                if(processedTexturesPaths.contains(texturePath))
                    continue;

                // The texture file is looked up in the namespace named by the reference.
                ResourcePackNamespace textureNamespace = this.master.getNamespace(ResourcePack.getNamespaceName(texturePath));
                File textureFile = textureNamespace.getTextureFileFromPath(texturePath);
                try
                {
                    this.master.addPendingAction(pendingActionContext, new TextureRemovePendingAction(textureFile.toPath()));
                    processedTexturesPaths.add(texturePath);
                }
                catch (IOException e)
                {
                    throw new RuntimeException(e);
                }
            }
        }
        if(updateItemPredicate)
        {
            // The item is searched in whichever namespace the owning pack reports as holding the
            // model.
            ResourcePackNamespace namespace = this.master.findNamespaceWithModel(modelPath);
            JItem item = namespace == null ? null : namespace.findItemWithModel(modelPath);
            if(item == null)
            {
                // With no item found and ignorePredicatesIfNotFound false, the method stops here:
                // the model stays in the map and no model file removal is queued.
                if(!ignorePredicatesIfNotFound)
                {
                    return;
                }
            }
            else
            {
                item.removeModel(ResourcePack.getElementPath(modelPath));
            }
        }
        // The map entry goes now; the file itself is only deleted when the pending action is
        // applied on save.
        this.models.remove(ResourcePack.getElementPath(modelPath));
        try
        {
            // The model file lives in the namespace named by modelPath's prefix.
            ResourcePackNamespace namespace = this.master.getNamespace(ResourcePack.getNamespaceName(modelPath));
            File modelFile = namespace.getModelFileFromPath(modelPath);
            this.master.addPendingAction(pendingActionContext, new ModelRemovePendingAction(modelFile.toPath()));
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
        this.master.confirmPendingActions(pendingActionContext);
    }
}
