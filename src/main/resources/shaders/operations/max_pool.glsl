#version 310 es
// Max pooling of the source (binding 1) into the target (binding 5), per channel.
//[PRECISION]
//[LAYOUT]
//[MODE]
//[CONSTANTS]
#ifdef BUFFER
layout(std430, binding = 1) readonly buffer Source { vec4 elements[]; } in_data;
layout(std430, binding = 5) writeonly buffer Target { vec4 elements[]; } out_data;
#define LOAD(x, y, z) in_data.elements[IN_OFFSET + ((z) * params.inputHeight + (y)) * params.inputWidth + (x)]
#define STORE(x, y, z, v) out_data.elements[OUT_OFFSET + ((z) * params.outputHeight + (y)) * params.outputWidth + (x)] = v
#else
layout(rgba16f, binding = 1) readonly uniform highp image2DArray in_data;
layout(rgba16f, binding = 5) writeonly uniform highp image2DArray out_data;
#define LOAD(x, y, z) imageLoad(in_data, ivec3(x, y, IN_OFFSET + (z)))
#define STORE(x, y, z, v) imageStore(out_data, ivec3(x, y, OUT_OFFSET + (z)), v)
#endif

void main() {
    ivec3 gid = ivec3(gl_GlobalInvocationID);
    if (gid.x >= params.outputWidth || gid.y >= params.outputHeight) {
        return;
    }
    vec4 result = vec4(-65504.0);
    for (int ky = 0; ky < params.kernelSize_y; ky++) {
        int y = gid.y * params.stride_y - params.padSizeY_start + ky;
        for (int kx = 0; kx < params.kernelSize_x; kx++) {
            int x = gid.x * params.stride_x - params.padSizeX_start + kx;
            if (x >= 0 && y >= 0 && x < params.inputWidth && y < params.inputHeight) {
                result = max(result, LOAD(x, y, gid.z));
            }
        }
    }
    STORE(gid.x, gid.y, gid.z, result);
}
