package unnamed;

// Called back when a timer runs out
public interface Callback
{
	void call();
}
