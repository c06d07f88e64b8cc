package demo;

/** Says hello. */
public class Hello {
    /** @return the greeting */
    public String greet() {
        return "Hello";
    }
}
