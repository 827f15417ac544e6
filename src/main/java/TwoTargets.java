/**
 * Groups one source piece with up to two target pieces. The constructor keeps the given
 * references, while each setter stores the result of calling replicate() on its argument, so
 * passing null to a setter throws NullPointerException.
 */
class TwoTargets {
  private PieceRepresentation source;
  private PieceRepresentation target;
  private PieceRepresentation target2;


  public TwoTargets() {
    target=null;
    target2=null;
    source=null;
  }
  public TwoTargets(PieceRepresentation source,PieceRepresentation target,PieceRepresentation target2) {
    this.target=target;
    this.target2=target2;
    this.source=source;
  }

  public PieceRepresentation getTarget() {
    return target;
  }

  public PieceRepresentation getSource() {
    return source;
  }

  public PieceRepresentation getTarget2() {
    return target2;
  }

  public void setSource(PieceRepresentation s) {
    source=s.replicate();
  }

  public void setTarget(PieceRepresentation t) {
    target=t.replicate();
  }

  public void setTarget2(PieceRepresentation t) {
    target2=t.replicate();
  }

}
