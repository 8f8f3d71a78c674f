#version 310 es
// Unpooling: each target texel repeats the source texel it falls in, kernel by kernel.
//[PRECISION]
//[LAYOUT]
//[MODE]
//[CONSTANTS]
#ifdef BUFFER
layout(std430, binding = 1) readonly buffer Source { vec4 elements[]; } in_data;
layout(std430, binding = 5) writeonly buffer Target { vec4 elements[]; } out_data;
#define LOAD(x, y, z) in_data.elements[IN_OFFSET + (z) * params.inputPlane + (y) * params.inputWidth + (x)]
#define STORE(x, y, z, v) out_data.elements[OUT_OFFSET + (z) * params.outputPlane + (y) * params.outputWidth + (x)] = v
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
    int x = min(gid.x / params.kernelSize_x, params.inputWidth - 1);
    int y = min(gid.y / params.kernelSize_y, params.inputHeight - 1);
    STORE(gid.x, gid.y, gid.z, LOAD(x, y, gid.z));
}
