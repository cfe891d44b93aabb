// Stand-in for the native side of the Zaltero PDF SDK (libfsdk_android), which no registry serves:
// the host runs it in place of PSI's native methods. The library is never unlocked, so it makes no
// pen layer.
package stubs.zaltero;

import com.zaltero.gsdk.IInvalidate;
import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.psi.PSI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PSI.class)
public class ShadowPSI {

    @Implementation
    protected static int Na_create(boolean canDraw, Long handle) {
        return PDFException.ERRCODE_INVALIDLICENSE;
    }

    @Implementation
    protected int Na_invalidateRect(IInvalidate invalidate) {
        return PDFException.ERRCODE_INVALIDLICENSE;
    }
}
