#version 310 es
// Camera input: samples the Y and UV planes through the input matrix, centred at a 4:3 aspect,
// and writes RGB into the target (binding 5).
//[PRECISION]
//[LAYOUT]
//[MODE]
//[CONSTANTS]
uniform highp sampler2D textureCameraY;
uniform highp sampler2D textureCameraUV;
uniform mat4 inputMatrix;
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
    uv.x = 0.5 + (uv.x - 0.5) * float(params.aspectD) / float(params.aspectN);
    vec2 st = (inputMatrix * vec4(uv, 0.0, 1.0)).xy;
    float luma = textureLod(textureCameraY, st, 0.0).r;
    vec2 chroma = textureLod(textureCameraUV, st, 0.0).ra - 0.5;
    vec3 rgb = vec3(luma + 1.402 * chroma.y, luma - 0.344 * chroma.x - 0.714 * chroma.y, luma + 1.772 * chroma.x);
    STORE(gid.x, gid.y, vec4(clamp(rgb, 0.0, 1.0), 1.0));
}
