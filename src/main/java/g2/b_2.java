package g2;

public final class b_2 implements k2.d_2 {
    public S2.m_2 d;
    public k2.d_2 e;
    public Object f;

    @Override
    public final k2.i d() {
        // Always returns k2.j_2.d.
        return k2.j_2.d;
    }

    @Override
    public final void e(Object obj) {
        // Keeps the delivered value and drops the reference held in e.
        this.e = null;
        this.f = obj;
    }
}
