/*
 * Records where an operation came from: source 1 is the user and 2 the server, with optional
 * queryParams and a tagged flag.
 */
package sync.operation;

import a1.q_2;

import o6.h_2;

import q6.i_2;

public final class OperationSource {

    /**
     * USER and SERVER are shared, untagged instances with null queryParams.
     */
    public static final OperationSource USER = new OperationSource(1, null, false);

    public static final OperationSource SERVER = new OperationSource(2, null, false);

    public final int source;

    public final i_2 queryParams;

    public final boolean tagged;

    public OperationSource(int source, i_2 queryParams, boolean tagged) {
        this.source = source;
        this.queryParams = queryParams;
        this.tagged = tagged;
        // The condition passed to h_2.b is false only for a tagged source that is not the server.
        // forTaggedQuery always uses source 2, so it passes.
        h_2.b(!tagged || isServer());
    }

    public static OperationSource forTaggedQuery(i_2 queryParams) {
        return new OperationSource(2, queryParams, true);
    }

    public final boolean isServer() {
        return this.source == 2;
    }

    public final boolean isUser() {
        return this.source == 1;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("OperationSource{source=");
        sb.append(q_2.s(this.source));
        sb.append(", queryParams=");
        sb.append(this.queryParams);
        sb.append(", tagged=");
        sb.append(this.tagged);
        sb.append('}');
        return sb.toString();
    }
}
