#version 310 es
// Softmax over the four channels of the source (binding 1) at each texel, into the target
// (binding 5); the probability of one channel also goes to the output image (unit 6).
//[PRECISION]
//[LAYOUT]
//[MODE]
//[CONSTANTS]
layout(rgba16f, binding = 6) writeonly uniform highp image2D mask_image;
#ifdef BUFFER
layout(std430, binding = 1) readonly buffer Source { vec4 elements[]; } in_data;
layout(std430, binding = 5) writeonly buffer Target { vec4 elements[]; } out_data;
#define LOAD(x, y) in_data.elements[IN_OFFSET + (y) * params.width + (x)]
#define STORE(x, y, v) out_data.elements[OUT_OFFSET + (y) * params.width + (x)] = v
#else
layout(rgba16f, binding = 1) readonly uniform highp image2DArray in_data;
layout(rgba16f, binding = 5) writeonly uniform highp image2DArray out_data;
#define LOAD(x, y) imageLoad(in_data, ivec3(x, y, 0 + IN_OFFSET))
#define STORE(x, y, v) imageStore(out_data, ivec3(x, y, 0 + OUT_OFFSET), v)
#endif

void main() {
    ivec3 gid = ivec3(gl_GlobalInvocationID);
    if (gid.x >= params.width || gid.y >= params.height) {
        return;
    }
    vec4 v = LOAD(gid.x, gid.y);
    vec4 e = exp(v - vec4(max(max(v.x, v.y), max(v.z, v.w))));
    vec4 result = e / (e.x + e.y + e.z + e.w);
    STORE(gid.x, gid.y, result);
    imageStore(mask_image, gid.xy, vec4(result[params.channel]));
}
