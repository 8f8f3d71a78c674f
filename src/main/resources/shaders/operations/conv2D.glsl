#version 310 es
// Convolution of the source (binding 1) into the target (binding 5) with half-float weights (3),
// bias (4) and per-channel alpha (7); one invocation per target texel and group of four filters.
//[PRECISION]
//[LAYOUT]
//[MODE]
//[CONSTANTS]
#ifdef BUFFER
layout(std430, binding = 1) readonly buffer Source { vec4 elements[]; } in_data;
layout(std430, binding = 5) writeonly buffer Target { vec4 elements[]; } out_data;
layout(std430, binding = 3) readonly buffer Weights { uvec2 elements[]; } weight_data;
layout(std430, binding = 4) readonly buffer Bias { uvec2 elements[]; } bias_data;
layout(std430, binding = 7) readonly buffer Alpha { uvec2 elements[]; } alpha_data;
vec4 unpack4(uvec2 v) { return vec4(unpackHalf2x16(v.x), unpackHalf2x16(v.y)); }
#define LOAD(x, y, z) in_data.elements[IN_OFFSET + ((z) * params.inputHeight + (y)) * params.inputWidth + (x)]
#define STORE(x, y, z, v) out_data.elements[OUT_OFFSET + ((z) * params.outputHeight + (y)) * params.outputWidth + (x)] = v
#define WEIGHT(i, kx, ky) unpack4(weight_data.elements[(gid.z * params.channelsCount * 4 + (i)) * params.kernelPlane + (ky) * params.kernelSize_x + (kx)])
#define BIAS() unpack4(bias_data.elements[gid.z])
#else
layout(rgba16f, binding = 1) readonly uniform highp image2DArray in_data;
layout(rgba16f, binding = 5) writeonly uniform highp image2DArray out_data;
layout(rgba16f, binding = 3) readonly uniform highp image2DArray weight_data;
layout(rgba16f, binding = 4) readonly uniform highp image2DArray bias_data;
layout(rgba16f, binding = 7) readonly uniform highp image2DArray alpha_data;
#define LOAD(x, y, z) imageLoad(in_data, ivec3(x, y, IN_OFFSET + (z)))
#define STORE(x, y, z, v) imageStore(out_data, ivec3(x, y, OUT_OFFSET + (z)), v)
#define WEIGHT(i, kx, ky) imageLoad(weight_data, ivec3((kx) + params.kernelSize_x * (i), ky, gid.z))
#define BIAS() imageLoad(bias_data, ivec3(0, 0, gid.z))
#endif

void main() {
    ivec3 gid = ivec3(gl_GlobalInvocationID);
    if (gid.x >= params.outputWidth || gid.y >= params.outputHeight) {
        return;
    }
    vec4 result = BIAS();
    for (int ky = 0; ky < params.kernelSize_y; ky++) {
        int y = gid.y * params.stride_y - params.padSizeY_start + ky;
        for (int kx = 0; kx < params.kernelSize_x; kx++) {
            int x = gid.x * params.stride_x - params.padSizeX_start + kx;
            if (x < 0 || y < 0 || x >= params.inputWidth * IN_SIZE_X || y >= params.inputHeight * IN_SIZE_Y) {
                continue;
            }
            for (int iz = 0; iz < params.channelsCount; iz++) {
                vec4 v = LOAD(x / IN_SIZE_X, y / IN_SIZE_Y, iz);
                result += v.x * WEIGHT(iz * 4, kx, ky) + v.y * WEIGHT(iz * 4 + 1, kx, ky)
                    + v.z * WEIGHT(iz * 4 + 2, kx, ky) + v.w * WEIGHT(iz * 4 + 3, kx, ky);
            }
        }
    }
    //[RELU]
    STORE(gid.x, gid.y, gid.z, result);
}
