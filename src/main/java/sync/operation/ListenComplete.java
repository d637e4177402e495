/*
 * Operation of type 4 from a source other than USER. Narrowing to a child changes only the path
 * and keeps the source.
 */
package sync.operation;

import l6.j_2;

import o6.h_2;

import t6.b_2;

public final class ListenComplete extends Operation {
    public ListenComplete(OperationSource operationSource, j_2 path) {
        super(4, operationSource, path);
        // The condition is true only when the source value is not 1, the USER value.
        h_2.c(!operationSource.isUser(), "Can't have a listen complete from a user source");
    }

    @Override
    public Operation operationForChild(b_2 childKey) {
        // childKey is not compared here: an empty path gives j_2.f, and any other path gives
        // path.I().
        if (this.path.isEmpty()) {
            return new ListenComplete(this.source, j_2.f);
        }
        j_2 childPath = this.path.I();
        return new ListenComplete(this.source, childPath);
    }

    public String toString() {
        return String.format("ListenComplete { path=%s, source=%s }", this.path, this.source);
    }
}
