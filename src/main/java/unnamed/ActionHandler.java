package unnamed;

// Receives the action of a button or of another part of the screen
public interface ActionHandler
{
	void onAction(int action, Object argument);
}
