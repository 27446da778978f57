// Stand-in for the Savitzky-Golay smoothing filter that util/SignalMath.smooth calls under these
// names (the library is not served): least-squares polynomial smoothing over nl points to the left
// and nr points to the right, written for this project.
package b.a.a;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.LUDecomposition;
import org.apache.commons.math3.linear.RealMatrix;

public class d {

    private final int nl;
    private final int nr;
    private final List<a_2> preprocessors = new ArrayList<a_2>();

    public d(int nl, int nr) {
        this.nl = nl;
        this.nr = nr;
    }

    /** Coefficients c[n + nl], n = -nl..nr, of the least-squares fit of the given degree at n = 0. */
    public static double[] a(int nl, int nr, int degree) {
        int points = nl + nr + 1;
        RealMatrix design = new Array2DRowRealMatrix(points, degree + 1);
        for (int n = -nl; n <= nr; n++) {
            for (int k = 0; k <= degree; k++) {
                design.setEntry(n + nl, k, Math.pow(n, k));
            }
        }
        RealMatrix inverse = new LUDecomposition(design.transpose().multiply(design)).getSolver().getInverse();
        double[] coefficients = new double[points];
        for (int n = -nl; n <= nr; n++) {
            double sum = 0;
            for (int k = 0; k <= degree; k++) {
                sum += inverse.getEntry(0, k) * Math.pow(n, k);
            }
            coefficients[n + nl] = sum;
        }
        return coefficients;
    }

    public static double[] a(double[] data, int from, int to) {
        return Arrays.copyOfRange(data, from, to);
    }

    public void a(a_2 preprocessor) {
        preprocessors.add(preprocessor);
    }

    /**
     * Smooths data with coefficients[0]. The left pad fills the nl slots before the data (right
     * aligned), the right pad the nr slots after it; preprocessors then fill what is still zero.
     */
    public double[] a(double[] data, double[] left, double[] right, double[][] coefficients) {
        double[] work = new double[nl + data.length + nr];
        int leftCount = Math.min(left.length, nl);
        System.arraycopy(left, left.length - leftCount, work, nl - leftCount, leftCount);
        System.arraycopy(data, 0, work, nl, data.length);
        System.arraycopy(right, 0, work, nl + data.length, Math.min(right.length, nr));
        for (a_2 preprocessor : preprocessors) {
            preprocessor.apply(work);
        }
        double[] c = coefficients[0];
        double[] result = new double[data.length];
        for (int i = 0; i < data.length; i++) {
            double sum = 0;
            for (int j = 0; j < c.length; j++) {
                sum += c[j] * work[i + j];
            }
            result[i] = sum;
        }
        return result;
    }
}
