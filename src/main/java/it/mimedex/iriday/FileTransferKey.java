package it.mimedex.iriday;

import java.util.Objects;

public final class FileTransferKey
{
	public FileTransferWorker.FileCategory worker;
	public String path;
	
	
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{ return true; }
		if (obj == null || FileTransferKey.class != obj.getClass())
		{ return false; }
		FileTransferKey that = (FileTransferKey) obj;

		if (this.worker != that.worker || !this.path.equals(that.path))
		{ return false; }
		
		return true;
   }


	@Override
	public int hashCode()
	{
		return Objects.hash(worker, path);
	}
}
