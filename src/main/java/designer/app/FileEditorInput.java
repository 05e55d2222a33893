package designer.app;

import java.io.File;
import java.net.URI;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Editor input for a file of the file system; the VL spec editor loads it from {@link #getURI()}. (IURIEditorInput
 * is in org.eclipse.ui.ide, which the runtime does not hold; IPathEditorInput is the workbench's own.)
 */
public class FileEditorInput implements IPathEditorInput {

	private final File file;

	/** @param file the file, made absolute */
	public FileEditorInput(File file) {
		this.file = file.getAbsoluteFile();
	}

	/** The file's URI (file:/...). */
	public URI getURI() {
		return file.toURI();
	}

	/** The file's path. */
	public IPath getPath() {
		return IPath.fromFile(file);
	}

	/** Whether the file is there. */
	public boolean exists() {
		return file.exists();
	}

	/** No image of its own. */
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	/** The file name, shown on the editor tab. */
	public String getName() {
		return file.getName();
	}

	/** Not kept across sessions. */
	public IPersistableElement getPersistable() {
		return null;
	}

	/** The full path. */
	public String getToolTipText() {
		return file.getPath();
	}

	/** Adapters registered with the platform. */
	public <T> T getAdapter(Class<T> adapter) {
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	/** Equal for the same file, so the file is not opened twice. */
	public boolean equals(Object o) {
		return o instanceof FileEditorInput && ((FileEditorInput) o).file.equals(file);
	}

	/** Hash of the file. */
	public int hashCode() {
		return file.hashCode();
	}
}
