/*
 * User-sourced operation of type 3 that carries an affectedTree of Boolean values and a revert
 * flag. operationForChild narrows it for one childKey.
 */
package sync.operation;

import l6.j_2;

import o6.h_2;

import t6.b_2;

public final class AckUserWrite extends Operation {
    public final o6.c_2<Boolean> affectedTree;
    public final boolean revert;

    public AckUserWrite(j_2 path, o6.c_2<Boolean> affectedTree, boolean revert) {
        super(3, OperationSource.USER, path);
        this.affectedTree = affectedTree;
        this.revert = revert;
    }

    @Override
    public Operation operationForChild(b_2 childKey) {
        // With a non-empty path, h_2.c gets the test that path.F() equals childKey. The child op
        // takes path.I() and keeps the tree and flag unchanged.
        if (!this.path.isEmpty()) {
            h_2.c(this.path.F().equals(childKey), "operationForChild called for unrelated child.");
            j_2 childPath = this.path.I();
            return new AckUserWrite(childPath, this.affectedTree, this.revert);
        }
        // At an empty path, a tree with a non-null c is returned as this same object, after h_2.c
        // gets the test that its d is empty. Otherwise the tree is narrowed by E at childKey and
        // placed at j_2.f.
        if (this.affectedTree.c != null) {
            h_2.c(this.affectedTree.d.isEmpty(), "affectedTree should not have overlapping affected paths.");
            return this;
        }
        return new AckUserWrite(j_2.f, this.affectedTree.E(new j_2(childKey)), this.revert);
    }

    public String toString() {
        return String.format("AckUserWrite { path=%s, revert=%s, affectedTree=%s }", this.path, Boolean.valueOf(this.revert), this.affectedTree);
    }
}
