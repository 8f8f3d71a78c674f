#version 310 es
// Direct input: samples one input texture and writes it into the target (binding 5).
//[PRECISION]
//[LAYOUT]
//[MODE]
//[CONSTANTS]
uniform highp sampler2D textureCameraY;
#ifdef BUFFER
layout(std430, binding = 5) writeonly buffer Target { vec4 elements[]; } out_data;
#define STORE(x, y, v) out_data.elements[OUT_OFFSET + (y) * params.width + (x)] = v
#else
layout(rgba16f, binding = 5) writeonly uniform highp image2DArray out_data;
#define STORE(x, y, v) imageStore(out_data, ivec3(x, y, 0 + OUT_OFFSET), v)
#endif

void main() {
    ivec3 gid = ivec3(gl_GlobalInvocationID);
    if (gid.x >= params.width || gid.y >= params.height) {
        return;
    }
    vec2 uv = (vec2(gid.xy) + 0.5) / vec2(float(params.width), float(params.height));
    STORE(gid.x, gid.y, textureLod(textureCameraY, uv, 0.0));
}
