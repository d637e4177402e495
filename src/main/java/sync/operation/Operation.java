/*
 * Abstract base holding a path, an OperationSource and a type code set by each subclass: 1
 * Overwrite, 2 Merge, 3 AckUserWrite, 4 ListenComplete.
 */
package sync.operation;

import l6.j_2;

public abstract class Operation {
    public final j_2 path;
    public final OperationSource source;
    public final int type;

    public Operation(int type, OperationSource operationSource, j_2 path) {
        this.type = type;
        this.source = operationSource;
        this.path = path;
    }

    public abstract Operation operationForChild(t6.b_2 childKey);
}
