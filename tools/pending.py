#!/usr/bin/env python3
"""The build's pending check: compiles pending/ together with src/main/java, stubs/ and the
generated R classes, and lists the errors of each pending file by package.

Run through Maven, which hands over the compile classpath:  mvn -Ppending process-sources
  (report)  writes target/pending/errors.txt and prints a count a package; javac's whole output
            (with each missing symbol) stays in target/pending/javac-output.txt.
  -Dpending.settle=true  finds the largest set of files of src/main/java and pending/ that compiles
            (kotlinc, then javac, dropping every file with an error, until nothing is dropped) and
            moves the files with git mv: those that compile to src/main/java, the rest to pending/.
"""
import collections
import os
import re
import shutil
import subprocess
import sys
import tempfile

MAIN = os.path.join('src', 'main', 'java')
PENDING = 'pending'


def sources(base, folder):
    out = []
    for root, _, files in os.walk(os.path.join(base, folder)):
        for f in files:
            if f.endswith('.java') or f.endswith('.kt'):
                out.append(os.path.relpath(os.path.join(root, f), base))
    return sorted(out)


def split_classpath(cp):
    parts = [p for p in cp.split(os.pathsep) if p]
    compiler = [p for p in parts if re.search(r'kotlin-(compiler-embeddable|daemon-embeddable|script-runtime|reflect)|trove4j|kotlin-stdlib|annotations-13', p)]
    lombok = [p for p in parts if 'lombok' in p]
    classpath = [p for p in parts if 'kotlin-compiler-embeddable' not in p and 'kotlin-daemon-embeddable' not in p]
    return classpath, compiler, lombok


def argfile(lines):
    f = tempfile.NamedTemporaryFile('w', suffix='.args', delete=False)
    for line in lines:
        f.write('"%s"\n' % line.replace('\\', '\\\\'))
    f.close()
    return f.name


def error_files(output, base, pattern):
    """file -> list of error lines, from a compiler's output."""
    errors = collections.defaultdict(list)
    for line in output.splitlines():
        m = re.match(pattern, line)
        if m:
            path = os.path.relpath(os.path.normpath(os.path.join(base, m.group(1))), base)
            errors[path].append(line)
    return errors


def kotlinc(base, files, extra_roots, classpath, compiler, out):
    shutil.rmtree(out, ignore_errors=True)
    os.makedirs(out)
    args = ['-d', out, '-cp', os.pathsep.join(classpath), '-jvm-target', '17', '-no-stdlib', '-no-reflect',
            '-nowarn', '-Xno-param-assertions'] + [os.path.join(base, f) for f in files] + extra_roots
    cmd = ['java', '-Xmx3g', '-cp', os.pathsep.join(compiler), 'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler',
           '@' + argfile(args)]
    r = subprocess.run(cmd, capture_output=True, text=True, cwd=base)
    text = r.stdout + r.stderr
    errors = error_files(text, base, r'^(?:e: )?(?:file://)?([^:\s]+\.kt):\d+:\d+:? (?:error: )?')
    if r.returncode != 0 and not errors:
        sys.stderr.write(text[-5000:])
        sys.exit('kotlinc failed without file errors')
    return errors


def javac(base, files, extra_files, classpath, lombok, out):
    shutil.rmtree(out, ignore_errors=True)
    os.makedirs(out)
    args = ['-d', out, '-cp', os.pathsep.join(classpath), '--release', '17', '-nowarn', '-encoding', 'UTF-8',
            '-Xmaxerrs', '1000000', '-XDshould-stop.ifError=FLOW', '-proc:full', '-processorpath', os.pathsep.join(lombok),
            '-implicit:none'] + [os.path.join(base, f) for f in files] + extra_files
    r = subprocess.run(['javac', '-J-Xmx3g', '@' + argfile(args)], capture_output=True, text=True, cwd=base)
    text = r.stdout + r.stderr
    with open(os.path.join(os.path.dirname(out), 'javac-output.txt'), 'w') as w:
        w.write(text)
    errors = error_files(text, base, r'^([^:\s]+\.java):\d+: error: ')
    if r.returncode != 0 and not errors:
        sys.stderr.write(text[-5000:])
        sys.exit('javac failed without file errors')
    return errors


def generated(base):
    r_dir = os.path.join(base, 'target', 'generated-sources', 'r')
    out = []
    for folder in (r_dir, os.path.join(base, 'stubs')):
        for root, _, files in os.walk(folder):
            out += [os.path.join(root, f) for f in files if f.endswith('.java') or f.endswith('.kt')]
    return out


def compile_all(base, files, classpath, compiler, lombok, work, kotlin_first=False):
    """Compile files (relative paths) with the generated sources; returns file -> errors.
    kotlin_first: when kotlinc fails (it writes no class then), return its errors alone, since
    javac would fail every Java file that names a Kotlin class."""
    extra = generated(base)
    kt_out = os.path.join(work, 'kotlin')
    kt = [f for f in files if f.endswith('.kt')]
    java = [f for f in files if f.endswith('.java')]
    errors = kotlinc(base, kt + java, extra, classpath, compiler, kt_out) if kt else {}
    if kotlin_first and errors:
        return errors
    # report: kotlinc writes no class while one file fails, so leave the failing .kt files out until the
    # rest compiles, so that javac's errors are its own (not every Java file naming a Kotlin class)
    left = kt
    while errors and any(f in errors for f in left):
        left = [f for f in left if f not in errors]
        more = kotlinc(base, left + java, extra, classpath, compiler, kt_out) if left else {}
        for f, lines in more.items():
            errors.setdefault(f, lines)
        if not any(f in more for f in left):
            break
    jerr = javac(base, java, [f for f in extra if f.endswith('.java')], classpath + [kt_out], lombok,
                 os.path.join(work, 'java'))
    errors.update(jerr)
    return errors


def package_of(path):
    for folder in (PENDING + os.sep, MAIN + os.sep):
        if path.startswith(folder):
            return os.path.dirname(path[len(folder):]).replace(os.sep, '.')
    return os.path.dirname(path)


def report(base, classpath, compiler, lombok, work):
    main, pending = sources(base, MAIN), sources(base, PENDING)
    errors = compile_all(base, main + pending, classpath, compiler, lombok, work)
    by_package = collections.defaultdict(list)
    for f in pending:
        if errors.get(f):
            by_package[package_of(f)].append(f)
    out = os.path.join(base, 'target', 'pending')
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, 'errors.txt'), 'w') as w:
        for pkg in sorted(by_package):
            w.write('== %s\n' % pkg)
            for f in by_package[pkg]:
                for line in errors[f]:
                    w.write(line + '\n')
    clean = [f for f in pending if not errors.get(f)]
    print('pending/: %d files, %d with errors, %d without' % (len(pending), len(pending) - len(clean), len(clean)))
    for pkg in sorted(by_package):
        n = sum(len(errors[f]) for f in by_package[pkg])
        print('  %-70s %4d files %6d errors' % (pkg, len(by_package[pkg]), n))
    main_errors = [f for f in main if errors.get(f)]
    if main_errors:
        print('files of src/main/java with errors when compiled with pending/: %d' % len(main_errors))
    print('the errors: target/pending/errors.txt')


def settle(base, classpath, compiler, lombok, work):
    files = set(sources(base, MAIN) + sources(base, PENDING))
    # the first commit's R.java files compile whatever else happens
    while True:
        errors = compile_all(base, sorted(files), classpath, compiler, lombok, work, kotlin_first=True)
        bad = {f for f, e in errors.items() if e and f in files}
        print('in: %d files, dropping %d' % (len(files), len(bad)), flush=True)
        if not bad:
            break
        files -= bad
    moves = []
    for f in sources(base, MAIN):
        if f not in files:
            moves.append((f, PENDING + f[len(MAIN):]))
    for f in sources(base, PENDING):
        if f in files:
            moves.append((f, MAIN + f[len(PENDING):]))
    for src, dst in moves:
        os.makedirs(os.path.join(base, os.path.dirname(dst)), exist_ok=True)
        subprocess.run(['git', 'mv', src, dst], cwd=base, check=True)
    print('moved %d files; %d compile' % (len(moves), len(files)))


def main():
    base = os.path.abspath(sys.argv[1])
    classpath, compiler, lombok = split_classpath(sys.argv[2])
    # the app's own compiled classes stay out: only the AARs' classes (unpacked by the resource step)
    own = os.path.join(base, 'target', 'classes')
    classpath = [os.path.join(base, 'target', 'aar', 'classes')] + [p for p in classpath if os.path.abspath(p) != own]
    work = os.path.join(base, 'target', 'pending')
    if len(sys.argv) > 3 and sys.argv[3] == 'true':
        settle(base, classpath, compiler, lombok, work)
    else:
        report(base, classpath, compiler, lombok, work)


if __name__ == '__main__':
    main()
