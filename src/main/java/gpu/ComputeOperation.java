package gpu;

import nn.core.Releasable;
import nn.core.Tensor;
import nn.runtime.Computable;

/**
 * One compiled compute step of a network.
 */
public interface ComputeOperation extends Computable, Releasable {
    Tensor getOutput();
}
