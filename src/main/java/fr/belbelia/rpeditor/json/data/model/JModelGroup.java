/*
 * Holds one group from a model's "groups" array, with its name, origin vector, color, an NBT JSON
 * object, an arm-animation flag and an ordered list of children. Each child is either an
 * IntRefChild carrying one integer reference or a SubChild wrapping a nested JModelGroup, so the
 * structure is a tree whose leaves are integer references. getChildrenIntRef flattens that tree
 * into the set of all reachable references, fixName lowercases names down the whole tree, and
 * clone copies the whole tree. Save-state tracking inherited from JDataContainer is extended by
 * delegating change checks and resets to each direct child.
 */
package fr.belbelia.rpeditor.json.data.model;

import com.google.gson.JsonObject;

import fr.belbelia.rpeditor.json.data.JData;
import fr.belbelia.rpeditor.json.data.JDataContainer;
import fr.belbelia.rpeditor.json.data.JDataInterface;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.stream.Collectors;

import org.joml.Vector3d;

/**
 * Represent a group inside the "groups" array of a model file.
 * <p>
 * It is very recursive, with a lot of hierarchy. Here is the complete hierarchy below a JModelGroup:
 * <p>
 * JModelGroup -> Child -> JModelGroup -> Child -> ...
 * |-|SubChild
 * |-|_|JModelGroup -> Child -> JModelGroup -> ...
 * |-|IntRefChild
 */
public class JModelGroup extends JDataContainer {
    private String name;
    private Vector3d origin;
    private int color;
    private JsonObject nbt;
    private boolean armAnimationEnabled;
    /**
     * Ordered list that getChildrenIntRef, fixName, clone and the save-state methods all iterate,
     * so a null list makes each of them throw.
     */
    private LinkedList<Child> children;

    /**
     * Stores the given origin, nbt and children references as they are, so the caller and this
     * group share them; clone is what produces independent copies.
     */
    public JModelGroup(String name, Vector3d origin, int color, JsonObject nbt, boolean armAnimationEnabled, LinkedList<Child> children) {
        this.name = name;
        this.origin = origin;
        this.color = color;
        this.nbt = nbt;
        this.armAnimationEnabled = armAnimationEnabled;
        this.children = children;
    }

    //---------------------------------------------
    // Getter
    //---------------------------------------------

    public String getName() {
        return name;
    }

    public Vector3d getOrigin() {
        return origin;
    }

    public int getColor() {
        return color;
    }

    public JsonObject getNbt() {
        return nbt;
    }

    public boolean isArmAnimationEnabled() {
        return armAnimationEnabled;
    }

    public LinkedList<Child> getChildren() {
        return children;
    }

    /**
     * Each IntRefChild contributes its single ref and each SubChild contributes every ref under
     * its nested group, and the set drops duplicates: children [IntRef 3, SubChild{IntRef 3,
     * IntRef 5}] give {3, 5}.
     */
    public Set<Integer> getChildrenIntRef() {
        return children
                .stream()
                .flatMap(child -> child.getChildren().stream())
                .collect(Collectors.toSet());
    }

    //---------------------------------------------
    // Fix name
    //---------------------------------------------

    public void fixName() {
        // toLowerCase uses the default locale, and a null name throws NullPointerException here
        // before any child is touched.
        this.name = this.name.toLowerCase();
        children.forEach(Child::fixName);
        // Runs after the children were fixed; nested groups reached through SubChild.fixName mark
        // themselves updated as well.
        markUpdated();
    }

    //---------------------------------------------
    // Clone
    //---------------------------------------------

    @Override
    public JModelGroup clone() {
        LinkedList<Child> copyChildren = this.children.stream()
                .map(Child::clone)
                .collect(Collectors.toCollection(LinkedList::new));

        return new JModelGroup(
                this.name,
                new Vector3d(this.origin.x, this.origin.y, this.origin.z),
                this.color,
                this.nbt.deepCopy(),
                this.armAnimationEnabled,
                copyChildren
                );
    }

    //---------------------------------------------
    // Protected
    //---------------------------------------------

    @Override
    protected boolean childrenHaveChanged() {
        // Only direct children are asked, in list order, and anyMatch stops at the first changed
        // one.
        return children.stream().anyMatch(JDataInterface::hasChanged);
    }

    @Override
    protected void resetChildrenSaveState() {
        children.forEach(JDataInterface::resetSaveState);
    }

    //---------------------------------------------
    // Sub classes
    //---------------------------------------------

    public interface Child extends JDataInterface {
        Vector3d getOrigin();
        Set<Integer> getChildren();
        void fixName();
        Child clone();
    }

    /**
     * Leaf child holding one integer reference together with the origin of the group that owns it.
     */
    public static class IntRefChild extends JData implements Child {
        private Vector3d parentOrigin;
        private int ref;

        public IntRefChild(Vector3d parentOrigin, int ref) {
            this.parentOrigin = parentOrigin;
            this.ref = ref;
        }

        // Getter
        //---------------------------------------------

        @Override
        public Vector3d getOrigin() {
            // Returns the stored parent origin, because this child has no origin of its own.
            return parentOrigin;
        }

        @Override
        public Set<Integer> getChildren() {
            // Wraps the single ref in an immutable one-element set so it can be merged like a
            // SubChild's results.
            return Collections.singleton(ref);
        }

        // Fix name
        //---------------------------------------------

        @Override
        public void fixName() {
            // Nothing to do here :)
        }

        // Getter
        //---------------------------------------------

        public int getRef() {
            return ref;
        }

        // Clone
        //---------------------------------------------

        @Override
        public Child clone() {
            // Copies the parent origin into a new vector so the clone does not share it.
            return new IntRefChild(new Vector3d(parentOrigin.x, parentOrigin.y, parentOrigin.z), ref);
        }
    }

    /**
     * Child that nests a whole JModelGroup, which is what makes the hierarchy recursive.
     */
    public static class SubChild extends JData implements Child {
        private JModelGroup jsonModelGroup;

        public SubChild(JModelGroup jsonModelGroup) {
            this.jsonModelGroup = jsonModelGroup;
        }

        // Getter
        //---------------------------------------------

        public JModelGroup getJsonModelGroup() {
            return jsonModelGroup;
        }

        @Override
        public Vector3d getOrigin() {
            return jsonModelGroup.getOrigin();
        }

        @Override
        public Set<Integer> getChildren() {
            // Fresh set filled by asking each child of the nested group, recursing through further
            // SubChild levels; the result matches the nested group's getChildrenIntRef.
            Set<Integer> children = new HashSet<>();

            // Look inside the "sub group"
            for (Child child: jsonModelGroup.getChildren()) {
                children.addAll(child.getChildren());
            }

            return children;
        }

        // Fix name
        //---------------------------------------------

        @Override
        public void fixName() {
            // Delegates to the nested group, which lowercases its own name and those of all its
            // descendants.
            jsonModelGroup.fixName();
        }

        // Clone
        //---------------------------------------------

        @Override
        public Child clone() {
            // Clones the nested group, which recursively clones its own children too.
            return new SubChild(jsonModelGroup.clone());
        }
    }
}
