package filters;

public class AddButtonFilter {
}
