// Stand-in for the ads SDK's request, which no registry serves: it carries nothing.
package m2;

public final class AdRequest {

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
