// Stand-in for the smoothing filter's padding step (see d.java): replaces the leading zeros of the
// working array by its first non-zero value and the trailing zeros by its last one.
package b.a.a;

public class a_2 {

    void apply(double[] data) {
        int first = 0;
        while (first < data.length && data[first] == 0) {
            first++;
        }
        if (first == data.length) {
            return;
        }
        int last = data.length - 1;
        while (data[last] == 0) {
            last--;
        }
        for (int i = 0; i < first; i++) {
            data[i] = data[first];
        }
        for (int i = last + 1; i < data.length; i++) {
            data[i] = data[last];
        }
    }
}
