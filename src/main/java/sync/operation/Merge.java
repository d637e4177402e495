/*
 * Operation of type 2 holding a children tree under path. For one child it may stay a Merge,
 * become an Overwrite, or give null.
 */
package sync.operation;

import l6.j_2;

import t6.b_2;

public final class Merge extends Operation {
    public final l6.a_2 children;

    public Merge(OperationSource operationSource, j_2 path, l6.a_2 children) {
        super(2, operationSource, path);
        this.children = children;
    }

    @Override
    public Operation operationForChild(b_2 childKey) {
        // At an empty path, children is looked up at childKey. An empty result gives null, a
        // non-null G() becomes an Overwrite at j_2.f, and anything else stays a Merge at j_2.f.
        if (this.path.isEmpty()) {
            l6.a_2 childTree = this.children.p(new j_2(childKey));
            if (childTree.isEmpty()) {
                return null;
            } else if (childTree.G() != null) {
                return new Overwrite(this.source, j_2.f, childTree.G());
            } else {
                return new Merge(this.source, j_2.f, childTree);
            }
        } else if (this.path.F().equals(childKey)) {
            return new Merge(this.source, this.path.I(), this.children);
        } else {
            return null;
        }
    }

    @Override
    public String toString() {
        return String.format("Merge { path=%s, source=%s, children=%s }", this.path, this.source, this.children);
    }
}
