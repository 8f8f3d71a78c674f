package nn.ops;

/**
 * A builder that registers one layer on its network when built.
 */
public abstract class OpBuilder {
    public abstract void build();
}
