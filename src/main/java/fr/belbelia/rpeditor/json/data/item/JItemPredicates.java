/*
 * Holds shared predicate instances; here only custom model data.
 */
package fr.belbelia.rpeditor.json.data.item;

public interface JItemPredicates {
    JItemPredicate<Integer> CUSTOM_MODEL_DATA = new CustomModelDataItemPredicate();
}
