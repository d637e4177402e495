/*
 * Operation of type 1 that carries a snapshot to write at path.
 */
package sync.operation;

import l6.j_2;

import t6.b_2;
import t6.n_2;

public final class Overwrite extends Operation {
    public final n_2 snapshot;

    public Overwrite(OperationSource operationSource, j_2 path, n_2 snapshot) {
        super(1, operationSource, path);
        this.snapshot = snapshot;
    }

    @Override
    public Operation operationForChild(b_2 childKey) {
        // At an empty path, the child op takes snapshot.D(childKey) at j_2.f. Otherwise it keeps
        // the whole snapshot at path.I(), without comparing childKey to the path.
        if (this.path.isEmpty()) {
            return new Overwrite(this.source, j_2.f, this.snapshot.D(childKey));
        }
        return new Overwrite(this.source, this.path.I(), this.snapshot);
    }

    @Override
    public String toString() {
        return String.format("Overwrite { path=%s, source=%s, snapshot=%s }", this.path, this.source, this.snapshot);
    }
}
