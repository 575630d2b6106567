package k.a.a.api;

import n.a0;
import n.f0;
import n.j0;
import n.o0.h.g_2;

public final class HeaderInterceptor implements a0 {
    // adds JSON headers to every outgoing request
    @Override
    public j0 a(a0.a chain) {
        // Casts the chain to a specific implementation to read its request, so any other chain
        // type throws.
        f0 originalRequest = ((g_2) chain).f;
        f0.a builder = new f0.a(originalRequest);
        builder.b("Accept", "application/json");
        builder.b("Content-Type", "application/json");
        // Copies the method and body so the rebuilt request sends the same payload.
        builder.c(originalRequest.c_3, originalRequest.e_3);
        f0 newRequest = builder.a();
        return ((g_2) chain).b(newRequest);
    }
}
