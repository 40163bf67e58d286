/*
 * Holds shared ExtraKey instances; here only the model workspace key.
 */
package fr.belbelia.rpeditor.json.data.extras;

public interface ExtraKeys {
    ExtraKey<ModelWorkspaceExtraKey.Info> MODEL_WORKSPACE = new ModelWorkspaceExtraKey();
    
}
